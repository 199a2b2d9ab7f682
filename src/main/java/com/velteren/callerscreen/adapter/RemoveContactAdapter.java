/*
 * Shows a letter-grouped contact list in which rows can be ticked for removal. The adapter works
 * in one of two modes held in isSelect: in CHECKBOXSHOW rows can be tapped to toggle a tick, and
 * in CHECKBOXHIDE checkboxes are hidden and rows ignore taps. Each toggle goes through
 * changeStatus, which updates the item's isselect flag and the shared mSelectList, then reports
 * the whole list to the listener. onBindViewHolder uses the two SectionIndexer lookups to show a
 * letter header only on the first row of each letter group.
 */
package com.velteren.callerscreen.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序Adapter
 */
public class RemoveContactAdapter extends RecyclerView.Adapter implements SectionIndexer {
    private Context mContext;
    /**
     * The caller's list object itself, not a copy, so addDataList and outside changes act on the
     * same list.
     */
    private List<PersonaliseContact> mList;
    private OnItemClickListener onItemClickListener;
    /**
     * Public so callers can read the ticked contacts; changeStatus only adds an item when its flag
     * goes from false to true, so toggling alone adds no duplicates.
     */
    public List<PersonaliseContact> mSelectList = new ArrayList<>();
    private Typeface mTypeReg;
    public final int CHECKBOXSHOW = 0;
    public final int CHECKBOXHIDE = 1;
    /**
     * Current checkbox mode, either CHECKBOXSHOW or CHECKBOXHIDE; it does not record any row's
     * selection.
     */
    public int isSelect = CHECKBOXHIDE;

    public interface OnItemClickListener {
        /**
         * @param position 点击位置
         * @param mSelectList 被选中的数据
         */
        void onItemClick(View view, int position, List<PersonaliseContact> mSelectList);
    }

    public RemoveContactAdapter(Context mContext, List<PersonaliseContact> list) {
        this.mContext = mContext;
        this.mList = list;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
    }

    /**
     * 添加数据集
     */
    public void addDataList(List<PersonaliseContact> list, boolean isRefresh) {
        // A null list is ignored; with isRefresh the old rows are cleared first, otherwise new
        // rows are appended. No notify call is made here, so the caller must refresh the view.
        if (list != null) {
            if (isRefresh) {
                mList.clear();
            }
            mList.addAll(list);
        }
    }

    @Override
    public int getItemCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Returning null means no section labels are offered to the framework; the two lookups
        // below are used by onBindViewHolder.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan returning the first index whose upper-cased first sort letter equals
        // sectionIndex as a char code, e.g. section 66 matches the first "B" row; -1 when none
        // match. Each sort letters string must be non-empty or charAt(0) throws.
        for (int i = 0; i < mList.size(); i++) {
            String sortStr = mList.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first sort letter as the section, e.g. "A" gives 65.
        return mList.get(position).getSortLetters().charAt(0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_remove_contact_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
        if (holders instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holders;
            final ViewHolder holder = (ViewHolder) holders;
            final PersonaliseContact item = mList.get(position);
            //根据position获取首字母作为目录catalog
            int section = getSectionForPosition(position);
            //如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == getPositionForSection(section)) {
                viewHolder.mLetterText.setVisibility(View.VISIBLE);
                viewHolder.mLetterText.setText(item.getSortLetters());
            } else {
                // INVISIBLE rather than GONE keeps the header's space, so all rows stay aligned.
                viewHolder.mLetterText.setVisibility(View.INVISIBLE);
            }
            viewHolder.mLetterText.setText(item.getSortLetters());
            viewHolder.mNameText.setText(item.getName());
            if (item.getThemtname() != null && !"".equals(item.getThemtname()) ) {
                viewHolder.mThemeText.setVisibility(View.VISIBLE);
                viewHolder.mThemeText.setText(item.getThemtname());
            } else {
                viewHolder.mThemeText.setVisibility(View.GONE);
            }

            // isSelect is re-read on every bind, so showOrHideCheckBox only takes effect through
            // its notifyDataSetChanged.
            switch (isSelect) {
                default:
                    break;
                case CHECKBOXSHOW:
                    viewHolder.mCheckbox.setVisibility(View.VISIBLE);
                    // Enabling the row lets its click listener toggle the tick.
                    viewHolder.mLayout.setEnabled(true);
                    break;
                case CHECKBOXHIDE:
                    viewHolder.mCheckbox.setVisibility(View.INVISIBLE);
                    // A disabled view does not deliver clicks, so row taps are ignored while
                    // checkboxes are hidden.
                    viewHolder.mLayout.setEnabled(false);

                    // Clears the tick flag of each row as it is bound in hide mode; mSelectList is
                    // not changed here.
                    if (item.isselect) {
                        item.isselect = false;
                    }
                    break;
            }
            // Sets the icon on every bind because holders are recycled and may still show another
            // row's state.
            if (item.isselect) {
                holder.mCheckbox.setImageResource(R.drawable.ic_select_red);
            } else {
                holder.mCheckbox.setImageResource(R.drawable.ic_unselect_red);
            }

            // Row and checkbox share the same toggle, so tapping either one has the same effect.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, holder, position);
                }
            });
            viewHolder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, holder, position);
                }
            });
        }
    }

    /**
     * 改变勾选状态
     */
    private void changeStatus(View view, ViewHolder holder, int position) {
        // Updates the holder's icon in place instead of rebinding, so only this row's image
        // changes.
        final PersonaliseContact item = mList.get(position);
        if (!item.isselect) {
            item.isselect = true;
            holder.mCheckbox.setImageResource(R.drawable.ic_select_red);
            mSelectList.add(item);
        } else {
            item.isselect = false;
            holder.mCheckbox.setImageResource(R.drawable.ic_unselect_red);
            mSelectList.remove(item);
        }
        LogE.e("deletecontact", "Adapter中要删除的数据：-->" + mSelectList.size());
        if (onItemClickListener != null) {
            // The listener receives the live mSelectList, not a snapshot.
            onItemClickListener.onItemClick(view, position, mSelectList);
        }
    }

    /**
     * 展示列表中CheckBox
     *
     * @param flag 是否展示
     */
    public void showOrHideCheckBox(int flag) {
        isSelect = flag;
        // Rebinds every row so each picks up the new mode.
        notifyDataSetChanged();
    }

    /**
     * 设置事件监听
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Non-static so it can read the adapter's mTypeReg when setting fonts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mLayout;
        private TextView mLetterText;
        private CircleImageView mHead;
        private TextView mNameText;
        private TextView mThemeText;
        private ImageView mCheckbox;

        public ViewHolder(View view) {
            super(view);
            mLayout = view.findViewById(R.id.fl_item);
            mLetterText = view.findViewById(R.id.tv_letter);
            mHead = view.findViewById(R.id.iv_head);
            mNameText = view.findViewById(R.id.tv_name);
            mThemeText = view.findViewById(R.id.tv_theme);
            mCheckbox = view.findViewById(R.id.iv_checkbox);
            mLetterText.setTypeface(TypeFaceUtil.getMedium());
            mNameText.setTypeface(mTypeReg);
            mThemeText.setTypeface(mTypeReg);
        }
    }
}

/*
 * Shows contacts as RecyclerView rows with a sort-letter header, avatar, name, optional theme name
 * and checkbox, and tracks which contacts are picked. changeStatus keeps selection in step in two
 * places: the isselect flag on each PersonaliseContact and mSelectList. onBindViewHolder redraws
 * each row from the flag, so recycled rows show the right state. The listener receives mSelectList
 * after every toggle. addDataList extends or replaces the caller's list and, on refresh, prunes
 * selections that are no longer in it.
 */
package com.velteren.callerscreen.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velteren.callerscreen.R;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.utils.LogE;
import com.velteren.callerscreen.utils.TypeFaceUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {

    private List<PersonaliseContact> mList;
    /**
     * Picked contacts are kept in tap order. This same object is handed to the listener, so the
     * listener also sees later toggles.
     */
    private List<PersonaliseContact> mSelectList = new ArrayList<>();
    private Context mContext;
    private Typeface mTypeReg;
    private OnItemClickListener onItemClickListener;

    public ContactAdapter(Context context, List<PersonaliseContact> list) {
        mContext = context;
        mList = list;
        mTypeReg = TypeFaceUtil.getRobotoRegular();
    }

    /**
     * Flips the contact's flag, swaps the icon on the bound holder at once, and adds the contact
     * to mSelectList or removes the first equal entry. For example, tapping an unselected row at
     * position 3 sets isselect, shows ic_select_red and appends that contact.
     */
    private void changeStatus(View v, final ViewHolder viewHolder, int position) {
        PersonaliseContact contact = mList.get(position);
        LogE.e("contact", "是否勾选：" + position + "-->" + contact.isselect);
        if (!contact.isselect) {
            contact.isselect = true;
            viewHolder.mCheckbox.setImageResource(R.drawable.ic_select_red);
            mSelectList.add(contact);
        } else {
            contact.isselect = false;
            viewHolder.mCheckbox.setImageResource(R.drawable.ic_unselect_red);
            mSelectList.remove(contact);
        }

        if (onItemClickListener != null) onItemClickListener.onItemClick(v, position, mSelectList);
    }

    /**
     * On refresh, retainAll keeps only the selected contacts that equal an item in the new list.
     * Selections {A, C} with new data [A, B] become {A}. Appending never drops selections, and no
     * notify call is made here.
     */
    public void addDataList(List<PersonaliseContact> list, boolean isRefresh) {
        if (list != null) {
            if (isRefresh) mList.clear();
            mList.addAll(list);
            if (isRefresh) mSelectList.retainAll(mList);
        }
    }

    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            PersonaliseContact personaliseContact = mList.get(position);
            String catalog = personaliseContact.getSortLetters();
            // The header shows on the first row and wherever the sort letter differs from the row
            // above. For example, letters A, A, B give visible, hidden, visible. This relies on
            // mList being grouped by letter. INVISIBLE keeps the header's space so the names stay
            // aligned.
            if (position == 0) {
                viewHolder.mLetterText.setVisibility(View.VISIBLE);
            } else if (mList.get(position - 1).getSortLetters().equals(catalog)) {
                viewHolder.mLetterText.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.mLetterText.setVisibility(View.VISIBLE);
            }
            viewHolder.mLetterText.setText(personaliseContact.getSortLetters());
            // The avatar is requested by appending the contact id to the Contacts content URI. It
            // is cropped to a circle, and default_head shows until it loads.
            Glide.with(mContext).load(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, personaliseContact.getId())).placeholder(R.drawable.default_head).circleCrop().into(viewHolder.mHead);
            viewHolder.mNameText.setText(personaliseContact.getName());
            // The theme label appears only for a non-null, non-empty name. GONE removes its space
            // from the row.
            if (personaliseContact.getThemtname() != null && !"".equals(personaliseContact.getThemtname())) {
                viewHolder.mThemeText.setVisibility(View.VISIBLE);
                viewHolder.mThemeText.setText(personaliseContact.getThemtname());
            } else {
                viewHolder.mThemeText.setVisibility(View.GONE);
            }

            // The icon is set from the flag on every bind, because a recycled holder keeps
            // whatever icon it was last given.
            if (personaliseContact.isselect) {
                viewHolder.mCheckbox.setImageResource(R.drawable.ic_select_red);
            } else {
                viewHolder.mCheckbox.setImageResource(R.drawable.ic_unselect_red);
            }

            // The row and the checkbox both toggle the same contact through changeStatus.
            viewHolder.mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
            viewHolder.mCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeStatus(v, viewHolder, position);
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_contact_layout, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The holder is a non-static inner class so it can read the adapter's mTypeReg, which the
     * constructor sets before any holder exists.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout mLayout;
        private TextView mLetterText;
        private CircleImageView mHead;
        private TextView mNameText;
        private TextView mThemeText;
        private ImageView mCheckbox;

        public ViewHolder(@NonNull View view) {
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

    public interface OnItemClickListener {
        void onItemClick(View v, int position, List<PersonaliseContact> selectList);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

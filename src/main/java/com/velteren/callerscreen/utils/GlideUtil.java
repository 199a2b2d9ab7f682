/*
 * Loads an image model (a URL string or any other object Glide accepts) into an ImageView with
 * Glide, showing the image_loading drawable while the request runs. Each overload takes an
 * Activity, Fragment or Context, and the request follows that host's lifecycle. The
 * glideVideoLoading variants also center-crop and show the same drawable on error. The
 * glideOriginalImageLoading variants request no crop and set no error drawable.
 */
package com.velteren.callerscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.velteren.callerscreen.R;

public class GlideUtil {

    private static RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.image_loading);


    public static void glideVideoLoading(Activity activity, String url, ImageView imageView) {
        // Glide.with throws for a destroyed Activity, so the load is skipped and the view keeps
        // whatever it already shows.
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_loading)
                    .into(imageView);
        }
    }

    public static void glideVideoLoading(Fragment fragment, Object url, ImageView imageView) {
        // A null getActivity means the fragment is not attached to an activity, and Glide cannot
        // bind a request to it then, so nothing is loaded.
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment)
                    .load(url)
                    .centerCrop()
                    .placeholder(R.drawable.image_loading)
                    .error(R.drawable.image_loading)
                    .into(imageView);
        }
    }

    public static void glideVideoLoading(Context context, Object url, ImageView imageView) {
        if (context != null) {
            // Unlike the other overloads, this one has no lifecycle check, so any exception from
            // Glide is printed and the view is left unchanged.
            try {
                Glide.with(context)
                        .load(url)
                        .centerCrop()
                        .placeholder(R.drawable.image_loading)
                        .error(R.drawable.image_loading)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void glideOriginalImageLoading(Activity activity, Object url, ImageView imageView) {
        // Same destroyed-Activity guard as the video variant.
        if (activity != null && !activity.isDestroyed()) {
            Glide.with(activity)
                    .load(url)
                    .placeholder(R.drawable.image_loading)
                    .into(imageView);
        }
    }

    public static void glideOriginalImageLoading(Fragment fragment, Object url, ImageView imageView) {
        if (fragment != null && fragment.getActivity() != null) {
            Glide.with(fragment)
                    .load(url)
                    .placeholder(R.drawable.image_loading)
                    .into(imageView);
        }
    }

    public static void glideOriginalImageLoading(Context context, Object url, ImageView imageView) {
        if (context != null) {
            try {
                Glide.with(context)
                        .load(url)
                        .placeholder(R.drawable.image_loading)
                        .into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}

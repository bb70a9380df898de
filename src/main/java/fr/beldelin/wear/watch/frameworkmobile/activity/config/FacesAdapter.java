package fr.beldelin.wear.watch.frameworkmobile.activity.config;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkmobile.GlideApp;
import fr.beldelin.wear.watch.frameworkmobile.R;
import fr.beldelin.wear.watch.frameworkmobile.faces.FaceData;

/**
 * Face adapter used by the gridview
 */
public class FacesAdapter extends BaseAdapter {

    private static final String TAG = "FacesAdapter";
    /**
     * Context
     */
    private Context mContext;

    /**
     * List of faces
     */
    private final FaceData[] mFaces;

    /**
     * Layout for each item
     */
    private AbsListView.LayoutParams mImageViewLayoutParams;

    /**
     * Constructor
     *
     * @param context Context
     * @param faces   Faces to display
     */
    public FacesAdapter(Context context, FaceData[] faces) {
        mContext = context;
        mFaces = faces;
        Resources resources = context.getResources();
        // Width and height both use face_height, so every cell is square. These params are built
        // once, and every image view this adapter creates gets its own copy of them.
        mImageViewLayoutParams = new AbsListView.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.face_height),
                resources.getDimensionPixelSize(R.dimen.face_height));
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions. They stay stable because the mFaces reference is final, so the
        // adapter always works on the same array.
        return true;
    }

    @Override
    public int getCount() {
        return mFaces.length;
    }

    @Override
    public Object getItem(int position) {
        return mFaces[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String image = mFaces[position].getImage();
        Logger.d(TAG,"getView: Initialize " + position +  " " + image);
        ImageView imageView;
        // Scale type and layout params are set only when a view is first created. A recycled view
        // keeps the ones it already has.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new AbsListView.LayoutParams(mImageViewLayoutParams));
        } else {
            // The cast holds because getView only ever hands out ImageViews.
            imageView = (ImageView) convertView;
        }

        // This runs on every bind, recycled views included. The new load replaces the request the
        // view held before, and the placeholder shows until the image arrives.
        GlideApp.with(parent.getContext())
                .load("https://www.watchfaces.example/faces/" + image)
                .placeholder(R.drawable.empty_photo)
                .into(imageView);
        return imageView;
    }
}

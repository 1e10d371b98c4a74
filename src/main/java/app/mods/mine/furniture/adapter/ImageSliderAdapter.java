/*
 * Pager adapter over a map's image list: each page inflates one layout and loads its image with
 * Glide from Constants.http + map id + "/" + image name.
 */
package app.mods.mine.furniture.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.mods.mine.furniture.Constants;
import app.mods.mine.furniture.R;
import app.mods.mine.furniture.model.MapDetails;

import com.bumptech.glide.Glide;

public class ImageSliderAdapter extends PagerAdapter {

    private Context context;
    private MapDetails mapDetails;

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key object, so an identity
        // comparison is enough.
        return view == o;
    }

    public ImageSliderAdapter(Context context, MapDetails mapDetails) {
        this.context = context;
        this.mapDetails = mapDetails;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_slider_image, container, false);
        ImageView imageView = viewGroup.findViewById(R.id.slider_item_image);
        Glide.with(context).load(Constants.http + mapDetails.getId() + "/" + mapDetails.getImages().get(position)).into(imageView);
        // The page must be added to the container here, since the pager does not add it itself.
        container.addView(viewGroup);

        return viewGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mapDetails.getImages().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are zero-based, e.g. the first page is "page 0".
        return "page " + position;
    }
}

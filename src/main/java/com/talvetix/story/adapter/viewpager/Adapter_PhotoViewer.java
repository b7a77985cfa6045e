/*
 * Supplies photo pages for a ViewPager that appears to scroll without end over a list of spots.
 * getCount reports the item count times 2000, and getPage folds each pager position back into the
 * list by modulo. getPageCenter gives a start position near the middle that lands on item 0, so
 * the user can swipe far in either direction. Each page inflates its layout, loads the spot image
 * through the activity's image loader, and sets the title for the current language.
 */
package com.talvetix.story.adapter.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetix.story.R;
import com.talvetix.story.data.Item_Spot;

import java.util.ArrayList;

public class Adapter_PhotoViewer extends Adapter_Base {
	
	//Array
    private ArrayList<Item_Spot> mItems;

    //페이지 수 배율 (무한 스크롤 효과)
    private final static int PAGER_COUNT = 2000;

    public Adapter_PhotoViewer(Context context, ArrayList<Item_Spot> items)
    {
    	super(context);
    	
        mItems = items;
    }

    @Override
    public int getCount()
    {
        // An empty list gives 0 pages, so the pager never calls getPage, which would divide by
        // zero.
        return (getItemCount() * PAGER_COUNT);
    }

    public int getItemCount()
    {
        return mItems.size();
    }


    public int getPage(int parent)
    {
        // Example: with 5 items, pager position 5003 gives 5003 % 5 = 3, the fourth spot.
        final int page = parent % getItemCount();

        return page;
    }

    //테마 이미지의 시작 위치 계산
    public int getPageCenter()
    {
        // Because getCount is items × 2000, half of it is items × 1000, an exact multiple of
        // items, so center is 0. With 3 items this returns 3000, which maps to spot 0; with no
        // items it returns 0.
        int parent = 0;
        final int count = getCount();
        final int items = getItemCount();

        if (items > 0)
        {
            parent = (count / 2);
            final int center = (count / 2) % items;
            parent = parent - center;
        }

        return parent;
    }

    public Item_Spot getItem(int position)
    {
        // Takes a list index, not a pager position; instantiateItem converts the position with
        // getPage first.
        return mItems.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == (View) object;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        final View v = initPager(getPage(position));

        ((ViewPager) container).addView(v, 0);
        
        mApp.setTypeFace((ViewGroup) v);

        return v;
    }

	private View initPager(int position)
	{
		View v = View.inflate(mContext, R.layout.layout_viewpger_photo_viewer, null);		
		
		ImageView iv_photo = (ImageView) v.findViewById(R.id.iv_viewpager_photo);
		TextView tv_photo = (TextView) v.findViewById(R.id.tv_photo_title);
		TextView tv_photo_copyright = (TextView) v.findViewById(R.id.tv_image_copyright);
				
		mActivity.getImageLoader().displayImage(getItem(position).getImage(), iv_photo);
		// The title array is indexed by the current language, so every spot needs an entry at that
		// index.
		tv_photo.setText(getItem(position).getTitle()[mApp.getLanguage()]);

		//KOR Only
		if(mApp.getLanguage() == 1
				&& getItem(position).getImageCopyright() != null
				&& !getItem(position).getImageCopyright().trim().isEmpty())
		{
			tv_photo_copyright.setText(getItem(position).getImageCopyright());
			tv_photo_copyright.setVisibility(View.VISIBLE);
		}
		
		return v;
	}
}

/*
 * Lays out the parallax scroll views and the wrap-content pager with exact measure specs, then
 * checks the translations and heights they produce. Every view is built in code, given a fixed
 * height with sized, placed with layout and then scrolled. The asserted numbers therefore follow
 * from the scroll position and from the attributes given.
 */
package com.talvetix.utils.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParallaxWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The fixed layout height and the equal minimum height make the view measure at that height
     * inside any parent used here.
     */
    private static View sized(View view, int height) {
        view.setLayoutParams(new FrameLayout.LayoutParams(100, height));
        view.setMinimumHeight(height);
        return view;
    }

    /**
     * Measuring and laying out with EXACTLY gives the tree real bounds, so a later scroll has
     * laid-out children to move.
     */
    private static void layout(View view, int w, int h) {
        view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    @Test
    public void parallaxScrollViewMovesItsViewsByTheFactors() {
        // parallaxView and backgroundView name the two views by id, scrollFactor is 0.5, and the
        // attribute parallexOffset is set to 2.
        ParallaxScrollView scrollView = new ParallaxScrollView(context, Robolectric.buildAttributeSet()
                .addAttribute(com.talvetix.utils.R.attr.parallaxView, "@android:id/text1")
                .addAttribute(com.talvetix.utils.R.attr.backgroundView, "@android:id/background")
                .addAttribute(com.talvetix.utils.R.attr.scrollFactor, "0.5")
                .addAttribute(com.talvetix.utils.R.attr.parallexOffset, "2").build());
        LinearLayout content = new LinearLayout(context);
        View header = sized(new View(context), 1000);
        header.setId(android.R.id.text1);
        content.addView(header);
        scrollView.addView(content);
        FrameLayout root = new FrameLayout(context);
        // The background is a sibling of the scroll view under root, not a child of it, yet the
        // assertions expect the scroll view to move it.
        View background = new View(context);
        background.setId(android.R.id.background);
        root.addView(background);
        root.addView(scrollView);
        // The root is 200 px tall and the header 1000 px, which leaves room to scroll by 100.
        layout(root, 100, 200);
        scrollView.scrollTo(0, 100);
        // A scroll of 100 times the factor 0.5 moves the header down by 50, while the background
        // moves by -100.
        assertEquals(50f, header.getTranslationY(), 0.01f);
        assertEquals(-100f, background.getTranslationY(), 0.01f);
    }

    @Test
    public void parallaxFadeScrollViewReportsTheHeaderScrolledAway() {
        ParallaxFadeScrollView scrollView = new ParallaxFadeScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        View header = sized(new View(context), 200);
        content.addView(header);
        content.addView(sized(new View(context), 1000));
        scrollView.addView(content);
        // The one-element array lets the lambda store the last reported percent, and -1 means
        // nothing has been reported yet.
        final int[] percent = {-1};
        scrollView.setParallaxView(header);
        scrollView.setOnTranslateListener(p -> percent[0] = p);
        layout(scrollView, 100, 300);
        scrollView.setScrollY(100);
        // The 200 px header scrolled by 100 gives 100 / 200 = 50 percent, and the header moves
        // down by half the scroll.
        assertEquals(50, percent[0]);
        assertEquals(50f, header.getTranslationY(), 0.01f);
    }

    @Test
    public void wrapContentHeightViewPagerTakesTallestPageOrFixedHeight() {
        WrapContentHeightViewPager pager = new WrapContentHeightViewPager(context);
        pager.addView(sized(new View(context), 30));
        pager.addView(sized(new View(context), 80));
        pager.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        // With AT_MOST 500, the pager takes the height of its tallest page, 80 rather than 30.
        assertEquals(80, pager.getMeasuredHeight());
        // A height set with setHeight replaces the height taken from the pages, so the pager
        // measures 120.
        pager.setHeight(120);
        pager.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST));
        assertEquals(120, pager.getMeasuredHeight());
    }
}

/*
 * Checks the dot layout and page marking of CircleIndicator and the text drawing of
 * JustifyTextView. Most checks measure a view with layout and record where drawText is called
 * through draw. The expected baselines come from the view's own line height and text size, so the
 * checks do not depend on particular font metrics.
 */
package com.talvetix.utils.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ImageView;

import com.talvetix.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A width of 0 measures without a width limit; the height is always unspecified, so the view
     * takes the height it asks for.
     */
    private static void layout(View view, int width) {
        view.measure(MeasureSpec.makeMeasureSpec(width, width == 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Test
    public void circleIndicatorLaysOutOneDotPerItemAndMarksTheLoopedPage() {
        ViewPager pager = new ViewPager(context);
        // The adapter gives no views, because only its count of 30 matters to the indicator.
        PagerAdapter adapter = new PagerAdapter() {
            @Override public int getCount() { return 30; }
            @Override public boolean isViewFromObject(View view, Object object) { return view == object; }
        };
        pager.setAdapter(adapter);
        CircleIndicator indicator = new CircleIndicator(context, null);
        indicator.setCircleSize(12, 8);
        indicator.setIndicatorRes(context.getResources().getIdentifier("layout_indicator", "layout", context.getPackageName()));
        indicator.setItemSize(3);
        indicator.setPager(pager, adapter, true);
        layout(indicator, 0);
        // Three items give a measured width of 36, which is 3 × 12, and the height is the 8 passed
        // as the second size.
        assertEquals(36, indicator.getMeasuredWidth());
        assertEquals(8, indicator.getMeasuredHeight());
        // With looping on, page 4 maps to dot 4 % 3 = 1, and that dot is the only one whose
        // drawable level is 1.
        pager.setCurrentItem(4);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1 ? 1 : 0, ((ImageView) indicator.getChildAt(i)).getDrawable().getLevel());
        }
    }

    /** Returns the text and baseline of each drawText call. */
    private static List<String> draw(View view) {
        final List<String> drawn = new ArrayList<>();
        // The Canvas subclass draws nothing and only records each text, trimmed, together with its
        // baseline cut to an int.
        view.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)) {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text.trim() + "@" + (int) y);
            }
        });
        return drawn;
    }

    @Test
    public void justifyTextViewDrawsEachLineOnItsOwnBaseline() {
        JustifyTextView view = new JustifyTextView(context);
        view.setText("one two\nthree four\nfive");
        layout(view, 200);
        // The first baseline is the line height minus a quarter of the text size, and each later
        // line adds one line height; for example, line height 20 and size 16 give 16, 36 and 56.
        int first = (int) (view.getLineHeight() - view.getTextSize() / 4), next = view.getLineHeight();
        assertEquals(Arrays.asList("one two@" + first, "three four@" + (first + next), "five@" + (first + 2 * next)), draw(view));
    }

    /**
     * Native graphics mode measures real text widths, so the long first line wraps inside 200 px.
     */
    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void justifyTextViewDrawsTheFirstLetterOfAnIndentedParagraph() {
        JustifyTextView view = new JustifyTextView(context);
        // The two leading spaces indent the paragraph, and the first letter X is expected as its
        // own drawText call on the first baseline.
        view.setText("  Xone two three four five six seven eight nine ten\nend");
        layout(view, 200);
        assertTrue(draw(view).contains("X@" + (int) (view.getLineHeight() - view.getTextSize() / 4)));
    }

    @Test
    public void justifyTextViewStopsAtMaxLines() {
        JustifyTextView view = new JustifyTextView(context,
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxLines, "2").build());
        view.setText("one two\nthree four\nfive");
        layout(view, 200);
        assertEquals(2, draw(view).size());
        // The measured height is two line heights plus half the text size.
        assertEquals(view.getLineHeight() * 2 + (int) view.getTextSize() / 2, view.getMeasuredHeight());
    }
}

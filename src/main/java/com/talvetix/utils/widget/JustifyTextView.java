/*
 * Draws a TextView's text itself, justifying lines by spreading spare width evenly between
 * characters. onDraw skips TextView's own drawing and walks the lines of getLayout(). It draws the
 * last text line and lines ending in a newline as they are and stretches the rest with
 * drawScaledText. With a line limit it stops at that limit, ending the final allowed line with
 * "..." when more text follows. Constructors read the limit from a custom attribute and cap the
 * height to it; after the first draw, setLayout corrects the height once when line spacing is set.
 */
package com.talvetix.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetix.utils.R;

import java.util.Locale;

@SuppressLint("NewApi")
public class JustifyTextView extends TextView {

	private int mLineY;
	private int mViewWidth;
	private int mMaxLines = Integer.MAX_VALUE;	//Integer.MAX_VALUE : 최대출력라인이 없음
	private boolean isInit = false;
	private Locale mLocale = null;

	public JustifyTextView(Context context) {
		super(context, null, 0);
		mLocale = Locale.getDefault();
	}

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		mLocale = Locale.getDefault();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView, 0, 0);
		mMaxLines = a.getInt(R.styleable.JustifyTextView_maxLines, Integer.MAX_VALUE);
		if(mMaxLines < Integer.MAX_VALUE) {
			// Line height 40, 3 lines, padding 10 and 10, and text size 30 give 120 + 20 + 15 =
			// 155.
			setMaxHeight(getLineHeight() * mMaxLines + (getPaddingTop() + getPaddingBottom()) + (int)getTextSize()/2);
			mMaxLines++;
		}
		
		a.recycle();
	}

	public JustifyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLocale = Locale.getDefault();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.JustifyTextView, defStyle, 0);
		mMaxLines = a.getInt(R.styleable.JustifyTextView_maxLines, Integer.MAX_VALUE);
		if(mMaxLines < Integer.MAX_VALUE) {
			setMaxHeight(getLineHeight() * mMaxLines + (getPaddingTop() + getPaddingBottom()) + (int)getTextSize()/2);
			mMaxLines++;
		}
		
		a.recycle();
	}
	
	private void setLayout() {
		if(isInit) return;
		
		// 줄간격이 적용된 경우 높이 보정
		if((getLineSpacingExtra() > 1.0f || getLineSpacingMultiplier() > 1.0f)
				&& getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
			// Height 200, text size 30 and line height 45 give 215; isInit keeps this from being
			// applied again on later draws.
			setHeight((int)(getHeight() - getTextSize() + getLineHeight()));
		}
		
		isInit = true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		
		super.setText(text, type);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		mViewWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

		String text = getText().toString();
		mLineY = getPaddingTop();
		mLineY += getLineHeight();
		// The first baseline sits a quarter text size above the first line's bottom: padding 10,
		// line height 40 and text size 32 give 42, with the float result truncated into the int.
		mLineY -= getTextSize()/4;

		Layout layout = getLayout();
		if (layout == null) {
			return;
		}

		for (int i = 0; i < layout.getLineCount(); i++) {
			int lineStart = layout.getLineStart(i);
			int lineEnd = layout.getLineEnd(i);
			float lineWidth = 0;
			try {
				String line = text.substring(lineStart, lineEnd);
				char ch = line.charAt(line.length() - 1);

				if (ch == ' ') {
					// A trailing space is left out of the measured width; an empty line throws in
					// charAt and is measured over its full range in the catch.
					lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd - 1, paint);

				} else {
					lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, paint);
				}
			} catch (Exception e) {
				lineWidth = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, paint);
			}

			String line = text.substring(lineStart, lineEnd);
			// Only spaces are trimmed, so a trailing newline stays for needScale to see.
			line = trimEnd(line);

			if (i >= mMaxLines - 1) {
			    
				break;
				
			} else if (i == mMaxLines - 2) {

				// Text that ends on the limit line needs no ellipsis.
				if (i == layout.getLineCount() - 1) {
					canvas.drawText(line, getPaddingLeft(), mLineY, paint);
				} else {
					if (needScale(line)) {
						
						// Two characters are dropped to make room for the ellipsis, then any
						// trailing spaces.
						line = line.substring(0, line.length() - 2);
						line = trimEnd(line);
						line = line + "...";
						
						drawScaledText(canvas, lineStart, line, lineWidth);
						
					} else {
						canvas.drawText(line, getPaddingLeft(), mLineY, paint);
					}
				}
			} else if (i == layout.getLineCount() - 1) {
				canvas.drawText(line, getPaddingLeft(), mLineY, paint);
			} else {
				if (needScale(line)) {
					drawScaledText(canvas, lineStart, line, lineWidth);
				} else {
					canvas.drawText(line, getPaddingLeft(), mLineY, paint);
				}
			}

			mLineY += getLineHeight();
		}
		
		setLayout();
	}

	private void drawScaledText(Canvas canvas, int lineStart, String line, float lineWidth) {
	    float x = getPaddingLeft() + 0; 

		// Lines longer than three characters that start with two spaces keep them as a fixed
		// indent; the rest is trimmed at both ends.
		if (isFirstLineOfParagraph(lineStart, line)) { 
			// 단락의 첫 줄인 경우 공백 두 칸만큼 들여쓰기 
			String blanks = "  "; 
			canvas.drawText(blanks, x, mLineY, getPaint());
			x += StaticLayout.getDesiredWidth(blanks, getPaint()); 
			line = line.substring(2).trim(); 
		} 

		int gaps = line.length() - 1; 
		
		String str;
		float strWidth;
		
		// Two leading U+3000 ideographic spaces are drawn at their own width and left out of the
		// stretching.
		if(line.length() > 2 && 
		        line.charAt(0) == 0x3000 && 
		        line.charAt(1) == 0x3000) {
			
            str = line.substring(0, 2);
            strWidth = StaticLayout.getDesiredWidth(str, getPaint());
            canvas.drawText(str, x, mLineY, getPaint());
            x += strWidth;
            line = line.substring(2);
            gaps = line.length() - 1;
		} 

		// Content width 300, measured width 270 and 11 characters give 10 gaps of 3 each.
		float d = (mViewWidth - lineWidth) / (float) gaps;

		// For these two locales, compared by reference, the width of "j" is also held back from
		// the spare space.
		if(mLocale == Locale.ENGLISH || mLocale == Locale.US) {
		    float kwidth = StaticLayout.getDesiredWidth("j", getPaint());
		    d = (mViewWidth - lineWidth - kwidth) / (float) gaps;
		}
		
		for (int i = 0; i < line.length(); i++) {
			str = String.valueOf(line.charAt(i));
			strWidth = StaticLayout.getDesiredWidth(str, getPaint());

			canvas.drawText(str, x, mLineY, getPaint());
			x += (strWidth + d);
		}
	}

	private boolean isFirstLineOfParagraph(int lineStart, String line) {
		return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
	}

	private boolean needScale(String line) {
		if (line == null || line.length() == 0) {
			return false;
		} else {
			// Lines ending in a newline are not stretched; null or empty lines also return false.
			return line.charAt(line.length() - 1) != '\n';
		}
	}

	private String trimEnd(String line) {
		int i = line.length() - 1;

		for (; i >= 0; i--) {
			if (line.charAt(i) != ' ') {
				line = line.substring(0, i + 1);
				break;
			}
		}

		// A line of only spaces has no non-space character and comes back unchanged.
		return line;
	}
}

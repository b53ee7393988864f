package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose lines are stretched to the full width, except the last line of each paragraph.
 * The extra room goes into the spaces of a line, or between its characters when it has none
 * (Chinese text).
 */
public class JustifyTextView extends TextView {

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout == null) {
            super.onDraw(canvas);
            return;
        }
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        CharSequence text = layout.getText();
        int width = layout.getWidth();
        canvas.save();
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        for (int i = 0; i < layout.getLineCount(); i++) {
            String line = text.subSequence(layout.getLineStart(i), layout.getLineEnd(i)).toString();
            float y = layout.getLineBaseline(i);
            boolean lastOfParagraph = i == layout.getLineCount() - 1 || line.endsWith("\n");
            line = line.replaceAll("\\s+$", "");
            if (lastOfParagraph || line.length() < 2) {
                canvas.drawText(line, 0, y, paint);
                continue;
            }
            String[] words = line.split(" ");
            boolean bySpace = words.length > 1;
            int gaps = bySpace ? words.length - 1 : line.length() - 1;
            float extra = (width - paint.measureText(line)) / gaps;
            float x = 0;
            if (bySpace) {
                float space = paint.measureText(" ");
                for (String word : words) {
                    canvas.drawText(word, x, y, paint);
                    x += paint.measureText(word) + space + extra;
                }
            } else {
                for (int c = 0; c < line.length(); c++) {
                    String ch = line.substring(c, c + 1);
                    canvas.drawText(ch, x, y, paint);
                    x += paint.measureText(ch) + extra;
                }
            }
        }
        canvas.restore();
    }
}

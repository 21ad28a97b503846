// Stand-in for the ads SDK's banner view: a plain coloured strip labelled "Ad"; loading reports success at once.
package g2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.ViewGroup;

public class h_2 extends android.view.View {
    private c_2 listener;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public h_2(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(224, 224, 224));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(c_2 listener) {
        this.listener = listener;
    }

    public void setAdSize(g_2 size) {
        int heightPx = size.c(getContext());
        setMinimumHeight(heightPx);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        } else {
            params.height = heightPx;
        }
        setLayoutParams(params);
    }

    // Load: the stand-in has nothing to fetch, so it reports the ad as loaded straight away.
    public void b(f_2 request) {
        if (listener != null) {
            listener.g();
        }
    }

    // Destroy: drops the listener.
    public void a() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText("Ad", getWidth() / 2f, y, textPaint);
    }
}

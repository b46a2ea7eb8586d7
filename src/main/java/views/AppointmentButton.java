package views;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * A reservation bar of the chart. In half-day mode an end inside the window is slanted over one
 * bar height (check-in and check-out take part of their day); an end cut by the window is
 * straight. Pressed, it takes the highlight colour.
 */
public class AppointmentButton extends View {
    public long reservationId;
    private final ReservationMode mode;
    private final BarShape shape;
    private final int boxColor, boxHighlightColor, boxEdgeColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public AppointmentButton(Activity activity, long reservationId, ReservationMode mode, BarShape shape, int width, int height,
                             float scaleRatio, int boxColor, int boxHighlightColor, int boxEdgeColor, int boxDrawable) {
        super(activity);
        this.reservationId = reservationId;
        this.mode = mode;
        this.shape = shape;
        this.boxColor = boxColor;
        this.boxHighlightColor = boxHighlightColor;
        this.boxEdgeColor = boxEdgeColor;
        paint.setStrokeWidth(Math.max(1F, 2F / scaleRatio));
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        boolean half = mode == ReservationMode.RESERV_MODE_FROM_HALF_DAY;
        float left = half && (shape == BarShape.SQUARE || shape == BarShape.SQUARE_RIGHT_CUT) ? Math.min(h, w / 2) : 0;
        float right = half && (shape == BarShape.SQUARE || shape == BarShape.SQUARE_LEFT_CUT) ? Math.min(h, w / 2) : 0;
        path.reset();
        path.moveTo(left, 0);
        path.lineTo(w, 0);
        path.lineTo(w - right, h);
        path.lineTo(0, h);
        path.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isPressed() ? boxHighlightColor : boxColor);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(boxEdgeColor);
        canvas.drawPath(path, paint);
    }
}

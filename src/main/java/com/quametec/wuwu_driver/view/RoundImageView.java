package com.quametec.wuwu_driver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quametec.wuwu_driver.R;

/**
 * 圆形头像: the image is cropped to the largest centred circle, inside up to two rings of
 * border_thickness (border_outside_color outermost, then border_inside_color). A ring whose
 * colour is not set is left out.
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		float cx = width / 2f;
		float cy = height / 2f;
		float radius = Math.min(width, height) / 2f;

		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		if (outsideColor != 0 && borderThickness > 0) {
			paint.setColor(outsideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (insideColor != 0 && borderThickness > 0) {
			paint.setColor(insideColor);
			canvas.drawCircle(cx, cy, radius, paint);
			radius -= borderThickness;
		}
		if (radius <= 0) {
			return;
		}

		// 居中裁剪: scale the bitmap to cover the circle, then centre it
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}

	/**
	 * A drawable without its own bitmap (a colour, a shape) is drawn at its own size, or at the
	 * view's size when it has none.
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}

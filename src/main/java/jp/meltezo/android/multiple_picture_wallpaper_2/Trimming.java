/*
 * Lets the user pick a crop rectangle on a stored picture and saves it as fractions of the
 * picture's size. onCreate reads the target name, image file and rotation from the PREF_MAIN
 * preferences, then shows a scaled copy of the picture. Once the image view has been laid out,
 * initialLayoutFunction turns the saved fractions into pixel positions for four corner dots.
 * Dragging a dot goes through onTouchDot and moveFunction, which update the shared trimming edges,
 * and then through layoutChangeFunction, which places the dots and four dimming overlays. okPress
 * turns the edges back into fractions and commits them, using bounds that the layout step must
 * already have computed.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.InputStream;
import java.util.Random;

public class Trimming extends Activity {

	AdView adView;
	InterstitialAd mInterstitialAd;
	
	/**
	 * Keys that end in an underscore get the target name from PREF_DETAIL_TRIMMING_TARGET
	 * appended, so each picture has its own values; the two TRIMMING keys are used without a
	 * suffix.
	 */
	String PREF_MAIN = "PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER";
	String PREF_DETAIL_IMG = "PREF_DETAIL_IMG_";
	String PREF_DETAIL_KAITEN = "PREF_DETAIL_KAITEN_";
	String PREF_DETAIL_CHANGE_FLAG = "PREF_DETAIL_CHANGE_FLAG_";
	String PREF_DETAIL_TRIMMING_TARGET = "PREF_DETAIL_TRIMMING_TARGET";
	String PREF_DETAIL_TRIMMING_CHANGE = "PREF_DETAIL_TRIMMING_CHANGE";
	String PREF_DETAIL_IMG_RATE_LEFT = "PREF_DETAIL_IMG_RATE_LEFT_";
	String PREF_DETAIL_IMG_RATE_RIGHT = "PREF_DETAIL_IMG_RATE_RIGHT_";
	String PREF_DETAIL_IMG_RATE_TOP = "PREF_DETAIL_IMG_RATE_TOP_";
	String PREF_DETAIL_IMG_RATE_BOTTOM = "PREF_DETAIL_IMG_RATE_BOTTOM_";


	private ImageView imageViewMain;
	private FrameLayout frameLayoutMain;
	private FrameLayout darkLeft;
	private FrameLayout darkRight;
	private FrameLayout darkTop;
	private FrameLayout darkBottom;
	private ImageView dotTopLeft;
	private ImageView dotTopRight;
	private ImageView dotBottomLeft;
	private ImageView dotBottomRight;
	private ImageView iconHiritsu;
	
	/**
	 * The dragged dot's left/top in parent coordinates, taken from the view on ACTION_DOWN and
	 * shifted by each move's delta; it keeps tracking the finger even while an edge is pinned.
	 */
	private int targetLocalX;
	private int targetLocalY;
	/**
	 * The top-left corners of the dots, not the crop lines themselves; each crop line runs through
	 * a dot's centre, at trimming value plus dotWidthHeightHalf.
	 */
	private int trimmingLeft;
	private int trimmingRight;
	private int trimmingTop;
	private int trimmingBottom;
	private int dotWidthHeightHalf;
	
	/**
	 * Last raw touch position, so each ACTION_MOVE applies only the change since the previous
	 * event.
	 */
	private int screenX;
	private int screenY;
	
	/**
	 * Frame bounds inset by 25dp, set in initialLayoutFunction; the dimming overlays stretch out
	 * to these bounds.
	 */
	private int layoutMinX;
	private int layoutMinY;
	private int layoutMaxX;
	private int layoutMaxY;

	/**
	 * Range for a dot's left/top that keeps its centre inside the image view, so dotMoveWidth and
	 * dotMoveHeight equal the view's width and height.
	 */
	private int dotMinX;
	private int dotMaxX;
	private int dotMinY;
	private int dotMaxY;
	private int dotMoveWidth;
	private int dotMoveHeight;
	
	/**
	 * Makes the layout listener run initialLayoutFunction only once.
	 */
	private boolean initialFlg = true;
	private boolean hiritsuFlg = false;
	
	private MotionEvent motionEvent;
	
	Context context;
	
	Bitmap bit = null;
	
	/**
	 * Full display size including system bars and cutouts; its width/height proportion is what the
	 * locked mode keeps the crop box at.
	 */
	private int dispWidth;
	private int dispHeight;
	private float dispWidthHeightHiritsu;
	
	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.trimming);
		
		
        // AdMob - バナー広告
        adView = new AdView(Trimming.this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adView.setAdSize(AdSize.BANNER);
        // The banner goes into linearLayoutAd, and the four cells below are removed from that same
        // container.
        LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutAd);
        layout.addView(adView);
    	adView.loadAd(new AdRequest.Builder().build());
    	
        // AdMob - インタースティシャル広告
        interstitialAdLoad();
		
        layout.removeView(findViewById(R.id.myCell1));
        layout.removeView(findViewById(R.id.myCell2));
        layout.removeView(findViewById(R.id.myCell3));
        layout.removeView(findViewById(R.id.myCell4));
		

		// converDpToPx reads resources through this, so it must be set before setUriImage and the
		// layout listener use that method.
		context = this.getApplicationContext();
		
		//カットスクリーンなどを含めた実際の画面サイズを取得
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		
		display.getRealMetrics(metrics);
		
		dispWidth = metrics.widthPixels;
        dispHeight = metrics.heightPixels;
        dispWidthHeightHiritsu = (float)dispWidth / dispHeight;
        
		frameLayoutMain = (FrameLayout)findViewById(R.id.FrameLayoutMain);
		imageViewMain = (ImageView)findViewById(R.id.ImageViewMain);

		// A global layout listener fires on every layout pass; the flag and the getRight() > 0
		// test make the dot setup run once, and only after the image view has a real size.
		imageViewMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			public void onGlobalLayout() {
				
				if(initialFlg & imageViewMain.getRight() > 0) {
				
					initialLayoutFunction();
				
					initialFlg = false;
					
				}
				
			}
		});
		
		dotTopLeft = (ImageView)findViewById(R.id.dotTopLeft);

		// Each dot passes which edges it drives, in the order top, bottom, left, right. Returning
		// true consumes ACTION_DOWN, so the following MOVE events keep reaching this dot.
		dotTopLeft.setOnTouchListener((v, event) -> {
			onTouchDot(v,event,true,false,true,false);
			return true;
		});

		dotTopRight = (ImageView)findViewById(R.id.dotTopRight);

		dotTopRight.setOnTouchListener((v, event) -> {
			onTouchDot(v,event,true,false,false,true);
			return true;
		});

		dotBottomLeft = (ImageView)findViewById(R.id.dotBottomLeft);

		dotBottomLeft.setOnTouchListener((v, event) -> {
			onTouchDot(v,event,false,true,true,false);
			return true;
		});

		dotBottomRight = (ImageView)findViewById(R.id.dotBottomRight);

		dotBottomRight.setOnTouchListener((v, event) -> {
			onTouchDot(v,event,false,true,false,true);
			return true;
		});
		
		darkLeft = (FrameLayout)findViewById(R.id.darkLeft);
		darkRight = (FrameLayout)findViewById(R.id.darkRight);
		darkTop = (FrameLayout)findViewById(R.id.darkTop);
		darkBottom = (FrameLayout)findViewById(R.id.darkBottom);
		
		
		// Cancel and the hardware back key both end in onBack_Press, which finishes without
		// saving.
		ImageView iconCancel = (ImageView) findViewById(R.id.iconCancel);

		iconCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				onBack_Press();

			}

		});


		ImageView iconOk = (ImageView) findViewById(R.id.iconOk);

		iconOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				okPress();

			}

		});
		
		iconHiritsu = (ImageView) findViewById(R.id.icon_hiritsu);

		iconHiritsu.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				hiritsuPress();

			}

		});
		
		// Runs before the first layout, so the image view is measured against the scaled bitmap
		// and not the full-size file.
		setUriImage();
		
	}
	
	private void interstitialAdLoad() {
		// 広告を読み込んで取得する
		InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(),
			new InterstitialAdLoadCallback() {

				@Override
				public void onAdLoaded(InterstitialAd interstitialAd) {
					// インタースティシャル広告がロードされた後にmInterstitialAdは参照される
					mInterstitialAd = interstitialAd;
				}

				@Override
				public void onAdFailedToLoad(LoadAdError loadAdError) {
					// 広告がロードされなかった場合、mInterstitialAdはnull
					mInterstitialAd = null;
				}
			});
	}

	/**
	 * Any exception, such as a missing file, an empty name or a failed decode, leaves the default
	 * picture in the view.
	 */
	public void setUriImage() {

		try	{
		
		SharedPreferences preferences = getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE );
		
		String tgtImg = preferences.getString (PREF_DETAIL_TRIMMING_TARGET, "");
		
		String pref_detail_Img = preferences.getString (PREF_DETAIL_IMG + tgtImg, "");
		int pref_detail_Kaiten = preferences.getInt(PREF_DETAIL_KAITEN + tgtImg, 0);
		
		InputStream in = null;
		
        //画像読み込み処理（サイズ調整必須）
        BitmapFactory.Options options;
        in = openFileInput( pref_detail_Img );
        // Bitmapのサイズ(W/H)を取得
        options = new BitmapFactory.Options();
        // The first pass reads only the dimensions; the stream is closed and reopened because
        // decoding has consumed it.
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        //最大画面サイズから読み込む画像のサンプルサイズを算出
        float r1, r2;
        float r;
        // Taking the smaller ratio keeps the picture's shorter side at least as long as the
        // display's longest side. Example: 8000x6000 on a 1080x2400 display gives r1 = 3.33 and r2
        // = 2.5, so the sample size is 2. Ratios below 1 are raised to 1, so no subsampling is
        // done.
        r1=(float)options.outWidth / (float)Math.max(dispWidth, dispHeight);
        r2=(float)options.outHeight / (float)Math.max(dispWidth, dispHeight);
        r=Math.max(Math.min(r1,r2),1);
        options.inSampleSize = (int)Math.floor(r);
        options.inJustDecodeBounds=false;
        
        //画像読み込み実施
        in = openFileInput( pref_detail_Img );
        bit = BitmapFactory.decodeStream(in, null, options);
        in.close();
        
        //画像の回転
        if(pref_detail_Kaiten>0) {
        	Matrix matrix = new Matrix();
        	// The stored value counts quarter turns, so 1 means 90 degrees; zero or negative
        	// values skip rotation.
        	matrix.postRotate(pref_detail_Kaiten*90);
        	bit = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        	
        }
        
        //画像の比率算出
        float resize_height = converDpToPx(450);
        float resize_width = dispWidth - converDpToPx(70);
		// Fits the picture inside a box of (display width − 70dp) by 450dp. Example at density 3:
		// the box is 870x1350. A 1000x2000 picture has ratio 0.5, below 0.644, so the height
		// limits it: width 675, height 1350.
		if(resize_width/resize_height > (float)bit.getWidth()/(float)bit.getHeight()) {
			resize_width = bit.getWidth() * (resize_height / bit.getHeight());
		}else	{
			resize_height = bit.getHeight() * (resize_width / bit.getWidth());
		}
	    
		bit = Bitmap.createScaledBitmap(bit, (int)resize_width, (int)resize_height, true);
		
		imageViewMain.setImageDrawable(null);
		
		imageViewMain.setImageBitmap(null);
		
		imageViewMain.setImageBitmap(bit);
		
		}	catch(Exception e) {
		
			imageViewMain.setImageDrawable(null);
			
			imageViewMain.setImageResource(R.drawable.default_picture);
		}

    }
	
	/**
	 * Example: 25dp at density 2.75 gives 68.75px; callers cast the result to int, which truncates
	 * it.
	 */
	public float converDpToPx(float dp){

		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();

		float px = dp * metrics.density;

		return px;
	}
	

	public void onTouchDot(View v, MotionEvent event, boolean top, boolean bottom, boolean left, boolean right) {
		
		// Stops ancestors from taking over the drag as a scroll.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		
		// Raw screen coordinates do not move with the dot, so deltas between events stay correct
		// while the dot is being re-laid out; actions other than DOWN and MOVE are ignored.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			targetLocalX = v.getLeft();
			targetLocalY = v.getTop();
			
			screenX = x;
			screenY = y;

			break;
			
		case MotionEvent.ACTION_MOVE:

			moveFunction(x,y,top,bottom,left,right);
			
			screenX = x;
			screenY = y;
			
			break;
		}
		
	}
	
	public void moveFunction(int x, int y, boolean top, boolean bottom, boolean left, boolean right) {
		
		// Bounds are recomputed on every move from the current layout, the same way
		// initialLayoutFunction computes them.
		dotWidthHeightHalf = dotTopLeft.getWidth()/2;
		
		dotMinX = imageViewMain.getLeft() - dotWidthHeightHalf;
		dotMaxX = imageViewMain.getRight() - dotWidthHeightHalf;
		dotMinY = imageViewMain.getTop() - dotWidthHeightHalf;
		dotMaxY = imageViewMain.getBottom() - dotWidthHeightHalf;
		
		dotMoveWidth = dotMaxX - dotMinX;
		dotMoveHeight = dotMaxY - dotMinY;
		
		// The delta is previous minus current, so subtracting it moves the target with the finger:
		// screenX 500 and x 520 give −20, and targetLocalX grows by 20.
		int moveWidth = screenX - x;
		int moveHeight = screenY - y;
		
		targetLocalX = targetLocalX - moveWidth;
		targetLocalY = targetLocalY - moveHeight;
		
		if(targetLocalX > dotMaxX) {
			targetLocalX = dotMaxX;
		}
		if(targetLocalX < dotMinX) {
			targetLocalX = dotMinX;
		}
		if(targetLocalY > dotMaxY) {
			targetLocalY = dotMaxY;
		}
		if(targetLocalY < dotMinY) {
			targetLocalY = dotMinY;
		}
		
		// Each edge follows the target only while it stays at least half a dot away from the
		// opposite edge; otherwise it is pinned there. Example: with half = 20 and right = 300, a
		// target of 290 sets left to 280.
		if(left) {
			if(trimmingRight >= targetLocalX + dotWidthHeightHalf) {
				trimmingLeft = targetLocalX;
			} else	{
				trimmingLeft = trimmingRight - dotWidthHeightHalf;
			}
		}
		
		if(right){
			if(targetLocalX >= trimmingLeft + dotWidthHeightHalf) {
				trimmingRight = targetLocalX;
			} else	{
				trimmingRight = trimmingLeft + dotWidthHeightHalf;
			}
		}
		
		if(top) {
			if(trimmingBottom >= targetLocalY + dotWidthHeightHalf) {
				trimmingTop = targetLocalY;
			} else	{
				trimmingTop = trimmingBottom - dotWidthHeightHalf;
			}
		}
		
		if(bottom){
			if(targetLocalY >= trimmingTop + dotWidthHeightHalf) {
				trimmingBottom = targetLocalY;
			} else	{
				trimmingBottom = trimmingTop + dotWidthHeightHalf;
			}
		}
		
		// Locked mode: a box wider than the display's proportion gets its width cut to height ×
		// ratio; otherwise its height becomes width × dispHeight/dispWidth. Only the edges being
		// dragged move. Example: on 1080x2400 (0.45) a 400x400 box dragged on its right edge
		// becomes 180 wide. The zero guards prevent division by zero.
		if(hiritsuFlg) {
			int widthInt = trimmingRight - trimmingLeft;
			int heightInt = trimmingBottom - trimmingTop;
			
			widthInt = widthInt == 0 ? 1 : widthInt;
			heightInt = heightInt == 0 ? 1 : heightInt;
			
			float hiritsu = (float)widthInt / (float)heightInt;
			
			if(dispWidthHeightHiritsu < hiritsu) {
				int changeWidthInt = (int)((float)heightInt*dispWidthHeightHiritsu);
				if(left) {
					trimmingLeft = trimmingRight - changeWidthInt;
				}
				if(right) {
					trimmingRight = trimmingLeft + changeWidthInt; 
				}
				
			} else		{
				int changeHeightInt = (int)((float)widthInt*((float)dispHeight/(float)dispWidth));
				if(top) {
					trimmingTop = trimmingBottom - changeHeightInt;
				}
				if(bottom) {
					trimmingBottom = trimmingTop + changeHeightInt; 
				}
			}
				
		}
	
		layoutChangeFunction();
		
	}
	
	public void layoutChangeFunction() {

		// Each dot is 2 × half in size with its top-left at the trimming point. The overlays reach
		// to the dot centres, so the clear area is the rectangle between those centres; the top
		// and bottom overlays span the full width and overlap the sides at the corners.
		dotTopLeft.layout( trimmingLeft, trimmingTop,
				trimmingLeft+(dotWidthHeightHalf*2), trimmingTop+(dotWidthHeightHalf*2) );
		
		dotTopRight.layout( trimmingRight, trimmingTop,
				trimmingRight+(dotWidthHeightHalf*2), trimmingTop+(dotWidthHeightHalf*2) );
		
		dotBottomLeft.layout( trimmingLeft, trimmingBottom,
				trimmingLeft+(dotWidthHeightHalf*2), trimmingBottom+(dotWidthHeightHalf*2) );
		
		dotBottomRight.layout( trimmingRight, trimmingBottom,
				trimmingRight+(dotWidthHeightHalf*2), trimmingBottom+(dotWidthHeightHalf*2) );
		
		darkLeft.layout( layoutMinX, layoutMinY,
				trimmingLeft+dotWidthHeightHalf, layoutMaxY );
		
		darkRight.layout( trimmingRight+dotWidthHeightHalf, layoutMinY,
				layoutMaxX, layoutMaxY );
		
		darkTop.layout( layoutMinX, layoutMinY,
				layoutMaxX, trimmingTop+dotWidthHeightHalf );
		
		darkBottom.layout( layoutMinX, trimmingBottom+dotWidthHeightHalf,
				layoutMaxX, layoutMaxY );

	}
	
	public void okPress() {
		
		SharedPreferences preferences = getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE );
		
		String tgtImg = preferences.getString (PREF_DETAIL_TRIMMING_TARGET, "");

		SharedPreferences.Editor editor = preferences.edit();
		
		// Fractions are measured against the same dotMinX and width that initialLayoutFunction
		// uses to restore them. Example: dotMinX 80, width 900, trimmingLeft 305 gives 0.25.
		float rateLeft = (float)(trimmingLeft-dotMinX) / (float)dotMoveWidth;
		float rateRight = (float)(trimmingRight-dotMinX) / (float)dotMoveWidth;
		float rateTop = (float)(trimmingTop-dotMinY) / (float)dotMoveHeight;
		float rateBottom = (float)(trimmingBottom-dotMinY) / (float)dotMoveHeight;
		
		
		editor.putFloat(PREF_DETAIL_IMG_RATE_LEFT + tgtImg, rateLeft);
		editor.putFloat(PREF_DETAIL_IMG_RATE_RIGHT + tgtImg, rateRight);
		editor.putFloat(PREF_DETAIL_IMG_RATE_TOP + tgtImg, rateTop);
		editor.putFloat(PREF_DETAIL_IMG_RATE_BOTTOM + tgtImg, rateBottom);

		// Records which picture changed and flags it; commit writes synchronously so the values
		// are saved before finish.
		editor.putString(PREF_DETAIL_TRIMMING_CHANGE, tgtImg);
		editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + tgtImg, true);
		
		editor.commit();
		
		// インタースティシャル広告を表示する
		int valRandom = new Random().nextInt(10);
		if (1 == valRandom)	{
			if (mInterstitialAd != null) {
				mInterstitialAd.show(this);
				interstitialAdLoad();
			}
		}
		
		finish();
		
	}
	
	public void hiritsuPress() {
		
		// Turning the lock off only changes the icon; the current box stays as it is.
		if(hiritsuFlg == false) {
			hiritsuFlg = true;
			
			iconHiritsu.setImageDrawable(null);
			
			iconHiritsu.setImageResource(R.drawable.icon_hiritsu_on);
			
			// Measured before the synthetic events, from the edges as they are now.
			int widthInt = trimmingRight - trimmingLeft;
			int heightInt = trimmingBottom - trimmingTop;
			
			widthInt = widthInt == 0 ? 1 : widthInt;
			heightInt = heightInt == 0 ? 1 : heightInt;
			
			float hiritsu = (float)widthInt / (float)heightInt;
			
			// 右下のドットを擬似的にタッチし、画面比率に合わせて移動させる
			motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, dotMinX + dotBottomRight.getLeft(), dotMinY + dotBottomRight.getTop(), 0);

			// A fake DOWN then MOVE on the bottom-right dot reuses the drag path. The same
			// dotMinX/dotMinY offset appears in both events and cancels out in the delta. The x
			// case moves the right edge to left + changeWidthInt, the y case moves the bottom to
			// top + changeHeightInt, and moveFunction then applies the locked adjustment again
			// because the flag is already set.
			onTouchDot(dotBottomRight,motionEvent,false,true,false,true);
			
			if(dispWidthHeightHiritsu < hiritsu) {
				int changeWidthInt = (int)((float)heightInt*dispWidthHeightHiritsu);
				
				motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, dotMinX + dotBottomLeft.getLeft() + changeWidthInt , dotMinY + dotBottomRight.getTop(), 0);
				
				onTouchDot(dotBottomRight,motionEvent,false,true,false,true);
				
			} else	{
				int changeHeightInt = (int)((float)widthInt*((float)dispHeight/(float)dispWidth));
				
				motionEvent = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, dotMinX + dotBottomRight.getLeft(), dotMinY + dotTopRight.getTop() + changeHeightInt , 0);
				
				onTouchDot(dotBottomRight,motionEvent,false,true,false,true);
				
			}
			
			
		} else	{
			hiritsuFlg = false;
			
			iconHiritsu.setImageDrawable(null);
			
			iconHiritsu.setImageResource(R.drawable.icon_hiritsu_off);
			
			}
		
	}

	public void initialLayoutFunction() {

		
		dotWidthHeightHalf = dotTopLeft.getWidth()/2;
		
		dotMinX = imageViewMain.getLeft() - dotWidthHeightHalf;
		dotMaxX = imageViewMain.getRight() - dotWidthHeightHalf;
		dotMinY = imageViewMain.getTop() - dotWidthHeightHalf;
		dotMaxY = imageViewMain.getBottom() - dotWidthHeightHalf;
		
		dotMoveWidth = dotMaxX - dotMinX;
		dotMoveHeight = dotMaxY - dotMinY;
		
		// The 25dp inset sets how far the dimming overlays reach inside the frame.
		layoutMinX = frameLayoutMain.getLeft() + (int)converDpToPx(25);
		layoutMaxX = frameLayoutMain.getRight() - (int)converDpToPx(25);
		layoutMinY = frameLayoutMain.getTop() + (int)converDpToPx(25);
		layoutMaxY = frameLayoutMain.getBottom() - (int)converDpToPx(25);
		
		SharedPreferences preferences = getSharedPreferences(PREF_MAIN, Context.MODE_PRIVATE );
		
		String tgtImg = preferences.getString (PREF_DETAIL_TRIMMING_TARGET, "");
		
		// With no saved values the defaults 0 and 1 select the whole picture. Only the outward
		// side is clamped: left and top not below the minimum, right and bottom not above the
		// maximum. Example: dotMinX 80, width 900, right 1.0 gives 980, which is dotMaxX.
		Float setLeft = preferences.getFloat(PREF_DETAIL_IMG_RATE_LEFT + tgtImg, 0.0F);
		Float setRight = preferences.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + tgtImg, 1.0F);
		Float setTop = preferences.getFloat(PREF_DETAIL_IMG_RATE_TOP + tgtImg, 0.0F);
		Float setBottom = preferences.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM + tgtImg, 1.0F);
		
		trimmingLeft = (int) (dotMinX + (float)dotMoveWidth * setLeft);
		if(trimmingLeft < dotMinX) {
			trimmingLeft = dotMinX;
		}
		
		trimmingRight = (int) (dotMinX + (float)dotMoveWidth * setRight);
		if(trimmingRight > dotMaxX) {
			trimmingRight = dotMaxX;
		}
		
		trimmingTop = (int) (dotMinY + (float)dotMoveHeight * setTop);
		if(trimmingTop < dotMinY) {
			trimmingTop = dotMinY;
		}
		
		trimmingBottom = (int) (dotMinY + (float)dotMoveHeight * setBottom);
		if(trimmingBottom > dotMaxY) {
			trimmingBottom = dotMaxY;
		}
		
		layoutChangeFunction();
		
	}

	@Override  
	public void onResume()	{
		super.onResume();
		// The banner and interstitial are requested again on every resume, including the first one
		// after onCreate.
		adView.resume();
    	adView.loadAd(new AdRequest.Builder().build());
    	interstitialAdLoad();
	}

	@Override  
	public void onPause()	{
		adView.pause();
		super.onPause();
	}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		
        // Only back-key presses are taken over and consumed; every other key goes to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            	onBack_Press();
                return true;
            }
        }
 
        return super.dispatchKeyEvent(event);
    }    
    
    /**
     * Same one-in-ten interstitial chance as okPress, then the activity closes without writing any
     * preferences.
     */
    public void onBack_Press()	{

		// インタースティシャル広告を表示する
		int valRandom = new Random().nextInt(10);
		if (1 == valRandom)	{
			if (mInterstitialAd != null) {
		      mInterstitialAd.show(this);
		      interstitialAdLoad();
		    }
		}

		finish();    	
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
	
}

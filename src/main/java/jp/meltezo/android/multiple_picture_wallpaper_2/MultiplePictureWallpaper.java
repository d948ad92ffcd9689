/*
 * Runs a live wallpaper that shows a set of user-chosen pictures, either one per home-screen page
 * or one at a time through swipes. getPrefAll reads the settings from a private SharedPreferences
 * file: page count, slide and shuffle modes, background color and per-picture crop, rotation and
 * fit. For each picture it calls setBitmapFromUri, which turns the picture into a screen-sized
 * bitmap stored in bitmapArray. drawFrame picks execDrawCanvasSlide or execDrawCanvasSimple, which
 * compose the current picture or pictures into bitmapTmp and post the result to the surface.
 * Launcher offsets and touch swipes only update shared fields (mOffset, newBitmapNo, touch_move_x,
 * shuffle_int) that the draw methods read. The first frame after a surface size change only
 * records the new size and drops every bitmap, so a reload and a second frame follow it.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.InputStream;
import java.util.Random;

public class MultiplePictureWallpaper extends WallpaperService{
	SurfaceHolder holder;
	Canvas canvas;
	int dispHeight,dispWidth;
	float dispHeightWidth;
	
	InputStream in;
	BitmapFactory.Options options;
	/**
	 * Caps bitmapArray; picture number i (counted from 1) is kept at index i-1.
	 */
	int MAX_IMAGE_COUNT = 200;
	Bitmap bitmapArray[] = new Bitmap[MAX_IMAGE_COUNT];

	/**
	 * mOffset holds the last launcher xOffset, in the range 0 to 1. offSet is half the offset step
	 * between neighbouring pages and is set by getPrefAll.
	 */
	float mOffset;
	float offSet;

	int pageCount;
	int bgColor;
	/**
	 * shuffleFlag is copied from shuffleFlagPref on every reload; it is null until the first
	 * reload.
	 */
	Boolean shuffleFlagPref = false,shuffleFlag;
	/**
	 * Preference-change callbacks are ignored until the first visibility change has reloaded once.
	 */
	Boolean visibilityChangedExecutedFlag = false;
	/**
	 * Last surface size seen by a draw. A mismatch makes the draw drop all bitmaps instead of
	 * painting.
	 */
	int dispWidthBefor=0;
	int dispHeightBefor=0;

	/**
	 * Time of the last throttled redraw, used to keep redraws more than 10 ms apart during drags.
	 */
	private long beforeTime = 0;

	/**
	 * Key names; the ones ending in an underscore get the picture number appended.
	 */
	String PREF_MAIN = "PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER";
	String PREF_DETAIL_IMG = "PREF_DETAIL_IMG_";
	String PREF_DETAIL_KAITEN = "PREF_DETAIL_KAITEN_";
	String PREF_DETAIL_FIT = "PREF_DETAIL_FIT_";
	String PREF_DETAIL_CHANGE_FLAG = "PREF_DETAIL_CHANGE_FLAG_";
	String PREF_DETAIL_PAGE_COUNT = "PREF_DETAIL_PAGE_COUNT";
	String PREF_DETAIL_SLIDE = "PREF_DETAIL_SLIDE";
	String PREF_DETAIL_BG_BEFORE = "PREF_DETAIL_BG_BEFORE";
	String PREF_DETAIL_BG_R = "PREF_DETAIL_BG_R";
	String PREF_DETAIL_BG_G = "PREF_DETAIL_BG_G";
	String PREF_DETAIL_BG_B = "PREF_DETAIL_BG_B";
	String PREF_DETAIL_SHUFFLE = "PREF_DETAIL_SHUFFLE";
	String PREF_DETAIL_IMG_RATE_LEFT = "PREF_DETAIL_IMG_RATE_LEFT_";
	String PREF_DETAIL_IMG_RATE_RIGHT = "PREF_DETAIL_IMG_RATE_RIGHT_";
	String PREF_DETAIL_IMG_RATE_TOP = "PREF_DETAIL_IMG_RATE_TOP_";

	String PREF_DETAIL_IMG_RATE_BOTTOM = "PREF_DETAIL_IMG_RATE_BOTTOM_";
	Drawable drawable = null;

	/**
	 * Stays true until some picture load returns true. While it is true, every frame drops and
	 * reloads all pictures.
	 */
	Boolean setBitmapFlagAllFalse = true;

	/**
	 * Screen-sized scratch bitmap, shared by setBitmapFromUri as a work buffer and by the draw
	 * methods as the compose target. getPrefAll recycles it, so the next draw recreates it.
	 */
	Bitmap bitmapTmp = null;
	Canvas canvasTmp = null;
	Bitmap bitmap;
	Boolean slideFlag = true;
	float xxOffset;
	/**
	 * Picture last painted in simple mode; 999 matches no picture and forces the next paint.
	 */
	int drawBitmapNo = 999;
	/**
	 * Current picture in swipe mode, counted from 1 and kept within 1..pageCount.
	 */
	int newBitmapNo = 1;
	int nextBitmapNo = 1;
	float xxStep;
	/**
	 * Becomes true once the launcher reports a second, different nonzero offset. From then on,
	 * offsets rather than swipes choose the picture unless shuffling.
	 */
	Boolean offsetChangeFlag = false;
	float initMOffset = 0;
	Boolean touchFlag = false;
	int touch_down_x = 0;
	int touch_up_x = 0;
	int touch_move_x = 0;
	/**
	 * Extra pictures skipped per swipe: a random value from 0 to pageCount-2 when shuffling,
	 * otherwise 0.
	 */
	int shuffle_int = 0;
	Random random = new Random();
	
	public MultiplePictureWallpaper(){}
	@Override
	public void onCreate() {
		super.onCreate();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public Engine onCreateEngine(){
		return new CubeEngine();
	}	
	class CubeEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener{
		

	    /**
	     * Exceptions from either path are swallowed, so a failed frame simply leaves the old image
	     * on screen.
	     */
	    public void drawFrame() {
	        try{
			if(slideFlag){execDrawCanvasSlide();}else{execDrawCanvasSimple();}
	        }catch(Exception e){}
	    }
		
		private void execDrawCanvasSlide(){
			try{
			holder = null;
			holder = getSurfaceHolder();
			setCanvasNull();
			try {
				canvas = holder.lockCanvas();
				
				// lockCanvas can return null when the surface is not ready; the finally block
				// below still runs.
				if (canvas == null){return;}

				dispWidth = canvas.getWidth();
				dispHeight = canvas.getHeight();
				dispHeightWidth = (float)dispHeight / dispWidth;

				// With the same size as last time, paint; otherwise only record the size and free
				// the bitmaps sized for the old screen.
				if(dispWidthBefor == dispWidth && dispHeightBefor == dispHeight){
					
				    if (bitmapTmp == null){
				    	bitmapTmp = Bitmap.createBitmap(dispWidth,dispHeight, Bitmap.Config.ARGB_8888);
						setCanvasTmpNull();
						canvasTmp = new Canvas(bitmapTmp);						
					}
					
	    			if(offsetChangeFlag && !shuffleFlag){
						if(pageCount==1){
							canvasTmp.drawBitmap(bitmapArray[0], 0,0, null);
						}else if(mOffset > offSet*((MAX_IMAGE_COUNT-1)*2)){
		    				canvasTmp.drawBitmap(bitmapArray[MAX_IMAGE_COUNT-1], 0,0, null);
		    			}else{
		    			    // Finds the first page boundary offSet*2i at or above mOffset. Example
		    			    // with 3 pages (offSet 0.25) and mOffset 0.3: i=1,
		    			    // moveWidth=(0.5-0.3)/0.25*W/2=0.4W, so picture 1 is drawn at -0.6W
		    			    // and picture 2 at 0.4W.
		    			    for(int i=1; i<MAX_IMAGE_COUNT; ++i) {
		    			        if(mOffset <= offSet*(i*2)){
		    			        	int moveWidth = (int) ((offSet*(i*2) - mOffset)/offSet *dispWidth/2.0f );
		    			        	canvasTmp.drawBitmap(bitmapArray[i-1], moveWidth-dispWidth,0, null);
		    			        	canvasTmp.drawBitmap(bitmapArray[i], moveWidth,0, null);
		    			        	break;
		    			        }                        
		    			    }
		    			}
		    		}else{
				        if(pageCount==1){
				        	canvasTmp.drawBitmap(bitmapArray[0], 0,0, null);
				        }else if(touch_move_x >= 0){
		    				nextBitmapNo = newBitmapNo-(shuffle_int + 1);
		    				if(nextBitmapNo <= 0){
			    				nextBitmapNo = pageCount + nextBitmapNo;
			    			}
				        	canvasTmp.drawBitmap(bitmapArray[nextBitmapNo-1], touch_move_x - dispWidth ,0, null);
						    canvasTmp.drawBitmap(bitmapArray[newBitmapNo-1], touch_move_x,0, null);
				        	
				        }else if(touch_move_x <= 0){
		    				nextBitmapNo = newBitmapNo+(shuffle_int + 1);
		    				if(nextBitmapNo > pageCount){
			    				nextBitmapNo = nextBitmapNo - pageCount;
			    			}
				        	canvasTmp.drawBitmap(bitmapArray[newBitmapNo-1], touch_move_x,0, null);
						    canvasTmp.drawBitmap(bitmapArray[nextBitmapNo-1], dispWidth + touch_move_x ,0, null);
						}
		    		}
					drawable = null;
				    // Wraps bitmapTmp in a drawable so it is painted stretched to the surface
				    // bounds.
				    drawable = new BitmapDrawable(getResources(),bitmapTmp);
					drawable.setBounds(0, 0,dispWidth, dispHeight);
					drawable.draw(canvas);
				}else{
					setBitmapAllNull();
					dispWidthBefor = dispWidth;
					dispHeightBefor = dispHeight;
				}

			} finally {
			   if (canvas != null) {holder.unlockCanvasAndPost(canvas);}
			   // Slot 0 is empty when nothing has loaded yet or the size just changed, so reload
			   // and paint again at once.
			   if(bitmapArray[0]==null){
			   		    		   getPrefAll();
			    		 	       drawFrame();
			    }
			   
			   if(setBitmapFlagAllFalse == true){
				   setBitmapAllNull();
				   getPrefAll();
			   }    
			}
			}catch(Exception e){}					
		}

		private void execDrawCanvasSimple(){
    		try{
    			// Picture i owns offsets up to offSet*(2i-1), which is the nearest page. With 3
    			// pages: picture 1 up to 0.25, picture 2 up to 0.75, picture 3 beyond that. If it
    			// is already on screen, the lock and paint are skipped.
    			if(offsetChangeFlag && !shuffleFlag){
		    	    for(int i=1; i<=MAX_IMAGE_COUNT; ++i) {
		    	        if(mOffset <= offSet*((i-1)*2+1)){
		    	        	if(drawBitmapNo==i){return;}
		    	        	break;
		    	        }
		    	    }
    			}
			holder = null;
			holder = getSurfaceHolder();
			setCanvasNull();
			try {
				canvas = holder.lockCanvas();
				
				if (canvas == null){return;}

				dispWidth = canvas.getWidth();
				dispHeight = canvas.getHeight();
				dispHeightWidth = (float)dispHeight / dispWidth;


				if(dispWidthBefor == dispWidth && dispHeightBefor == dispHeight){

				    if (bitmapTmp == null){
				    	bitmapTmp = Bitmap.createBitmap(dispWidth,dispHeight, Bitmap.Config.ARGB_8888);
						setCanvasTmpNull();
						canvasTmp = new Canvas(bitmapTmp);
					}

	    		    if(offsetChangeFlag && !shuffleFlag){
			    	    for(int i=1; i<=MAX_IMAGE_COUNT; ++i) {
			    	        if(mOffset <= offSet*((i-1)*2+1)){
			    	        	canvasTmp.drawBitmap(bitmapArray[i-1], 0,0, null);
							    drawBitmapNo = i;
			    	        	break;
			    	        }
			    	    }
    	    		}else{
						// In swipe or shuffle mode only the current picture is shown, with no
						// sliding.
						canvasTmp.drawBitmap(bitmapArray[newBitmapNo-1], 0,0, null);
					    drawBitmapNo = newBitmapNo;
					}				
					drawable = null;
				    drawable = new BitmapDrawable(getResources(),bitmapTmp);
					drawable.setBounds(0, 0,dispWidth, dispHeight);
					drawable.draw(canvas);

				}else{
					setBitmapAllNull();
					dispWidthBefor = dispWidth;
					dispHeightBefor = dispHeight;					
				}

			} finally {
			   if (canvas != null) {holder.unlockCanvasAndPost(canvas);}
			   if(bitmapArray[0]==null){
			   		    		   getPrefAll();
			    		 	       drawFrame();
			    }
			   

			   if(setBitmapFlagAllFalse == true){
				   setBitmapAllNull();
				   getPrefAll();
			   }	   
			}
    		}catch(Exception e){}					
		}

		private void getPrefAll(){
			try{
			// Frees the scratch bitmap first, because setBitmapFromUri reuses the field and the
			// draw methods recreate it.
			setBitmapTmpNull();
			SharedPreferences.Editor editor = null;
			try{
				SharedPreferences pref = getSharedPreferences(PREF_MAIN,MODE_PRIVATE);
				editor = pref.edit();
				//PREFから各種パラメータを読み込む
				slideFlag = pref.getBoolean(PREF_DETAIL_SLIDE, true);
				shuffleFlagPref = pref.getBoolean(PREF_DETAIL_SHUFFLE, false);
				shuffleFlag = shuffleFlagPref;
				pageCount = pref.getInt(PREF_DETAIL_PAGE_COUNT , 3);

				// Example: pageCount 3 gives offSet 1/2/2 = 0.25, so the pages sit at offsets 0,
				// 0.5 and 1.
				if(pageCount == 1){
					offSet = 1;
				}else{
					offSet = (float)1/(pageCount-1)/2;
				}
				
				bgColor = Color.rgb(pref.getInt(PREF_DETAIL_BG_R, 0),pref.getInt(PREF_DETAIL_BG_G, 0),pref.getInt(PREF_DETAIL_BG_B, 0));
				// Pictures that are not fitted have the background color baked in around them.
				// When the stored color differs from the current one, those slots are emptied so
				// they reload.
				int bgColorBefor = pref.getInt(PREF_DETAIL_BG_BEFORE, 0);
				if(bgColor!=bgColorBefor){
					editor.putInt(PREF_DETAIL_BG_BEFORE, bgColor);
					
					//背景色が変わったのでフィットしない画像はこのタイミングで読み込みし直し
					for(int i=1;i<=pageCount;i++){
						if(!pref.getBoolean(PREF_DETAIL_FIT+String.valueOf(i), true)){
							bitmapArray[i-1] = null;
						}
					}
				}
				
				// Forces simple mode to repaint after a reload.
				drawBitmapNo = 999;
				for(int i=1;i<=pageCount;i++){
					// Loads a picture when its slot is empty or its change flag is set; the flag
					// defaults to true. The flag is then stored as !ret, so a failed load is
					// retried on the next reload.
					if(bitmapArray[i-1] == null || pref.getBoolean(PREF_DETAIL_CHANGE_FLAG+String.valueOf(i), true)){
						String fileName = pref.getString(PREF_DETAIL_IMG+String.valueOf(i), "");
						int kaiten = pref.getInt(PREF_DETAIL_KAITEN+String.valueOf(i), 0);
						Boolean fit = pref.getBoolean(PREF_DETAIL_FIT+String.valueOf(i), true);

						float rateLeft;
						float rateRight;
						float rateTop;
						float rateBottom;
						
						rateLeft  = pref.getFloat(PREF_DETAIL_IMG_RATE_LEFT  + String.valueOf(i), 0);
						rateRight = pref.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + String.valueOf(i), 1);
						rateTop   = pref.getFloat(PREF_DETAIL_IMG_RATE_TOP   + String.valueOf(i), 0);
						rateBottom= pref.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM+ String.valueOf(i), 1);
							
						Boolean ret = setBitmapFromUri(fileName,fit,kaiten,rateLeft,rateRight,rateTop,rateBottom);
						// setBitmapFromUri hands back the picture through the bitmap field, null when
						// the load fails; its return value is only the success flag.
						bitmapArray[i-1] = bitmap;
						editor.putBoolean(PREF_DETAIL_CHANGE_FLAG+String.valueOf(i), !ret);

						if(ret){setBitmapFlagAllFalse = false;}
					}
				}

				// Draws a new random skip for shuffle mode on each reload.
				if(shuffleFlag){
					if(pageCount>1){shuffle_int = random.nextInt(pageCount-1);}
				}else{
					shuffle_int = 0;
				}

			}finally{
				// All the flag and color updates are written in one commit, even when an exception
				// occurred after edit().
				if (editor != null) {editor.commit();}
			}    		    			
			}catch(Exception e){}					
		}
		
		public Boolean setBitmapFromUri(String fileName,Boolean fit,int kaiten,float rateLeft,float rateRight,float rateTop,float rateBottom){
			try{
				bitmap = null;
				Bitmap original = null;
				Bitmap trimmed;
			    // A name equal to the empty literal that getPrefAll uses as its default selects
			    // the bundled default picture.
			    if(fileName == ""){
			    	trimmed = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture);
			    }else{
				try {
					in = openFileInput(fileName);
					options = new BitmapFactory.Options();
			        // The first pass decodes only the dimensions, so the sample size can be chosen
			        // before any pixels are allocated.
			        options.inJustDecodeBounds = true;
			        BitmapFactory.decodeStream(in, null, options);
				    in.close();

					int bitmapOutWidth = options.outWidth;
			        int bitmapOutHeight = options.outHeight;

			        // An odd number of quarter turns swaps width and height, so the crop rates
			        // measure the rotated picture.
			        if(kaiten%2!=0){bitmapOutWidth = options.outHeight;bitmapOutHeight = options.outWidth;}								
								
			        int srcWidth = (int)(bitmapOutWidth*rateRight) - (int)(bitmapOutWidth*rateLeft);
			        int srcHeight = (int)(bitmapOutHeight*rateBottom) - (int)(bitmapOutHeight*rateTop);
						
			        // Compares the crop size with the larger screen side. Example: a 4000x4000
			        // crop on 1080x1920 gives 2.08 for both, so inSampleSize is 2. Any value below
			        // 1 is raised to 1.
			        float widthScale = (float)srcWidth/Math.max(dispWidth, dispHeight);
			        float heightScale = (float)srcHeight/Math.max(dispWidth, dispHeight);
						
			        float sampleSize = Math.max(Math.min(widthScale, heightScale),1f);
			        options.inSampleSize = (int) Math.floor(sampleSize);
		        
				    options.inJustDecodeBounds = false;

				    in = openFileInput(fileName);
				    original = BitmapFactory.decodeStream(in, null, options);

				    in.close();
						//ファイル指定に失敗すればcatchブロックへ飛ぶ

					// 回転
				   	if(kaiten>0){
				   		Matrix mat = new Matrix();
				   		// kaiten counts quarter turns clockwise, so 1 means 90 degrees.
				   		mat.postRotate(kaiten*90);
				   			// 90度単位で回転
				   		Bitmap bmp_tmp = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), mat, true);
				   		original = bmp_tmp.copy(Bitmap.Config.ARGB_8888,true);
				   		bmp_tmp.recycle();
				   	}


				   	int bitmapWidth = original.getWidth();
			        int bitmapHeight = original.getHeight();

			        // Crop rates are fractions of the rotated, decoded size; the defaults 0 and 1
			        // keep the whole picture.
			        trimmed = Bitmap.createBitmap(original , (int)(bitmapWidth*rateLeft), (int)(bitmapHeight*rateTop), (int)(bitmapWidth*rateRight) - (int)(bitmapWidth*rateLeft), (int)(bitmapHeight*rateBottom) - (int)(bitmapHeight*rateTop));

				} catch (Exception e) {
		    	   try {
						trimmed = BitmapFactory.decodeResource(getResources(), R.drawable.default_picture);
		    	       }catch(Exception e2){return false;}
		    	   }
			       }

			    //オリジナルの比率
			    float ratio = (float)trimmed.getHeight() / trimmed.getWidth();

				// 画像座標算出

			    // widthやheightが0にならないようにこのタイミングで0は回避。
			    if(dispWidth==0){dispWidth=1;}
			    if(dispHeight==0){dispHeight=1;}
			    
			    if(fit == true){

			    	int width=0;
			    	int height=0;

			    	// Fit mode cuts a centered region with the screen's aspect ratio, then scales
			    	// it to exactly the screen size. Example: screen ratio 1.78 and a 1000x1000
			    	// picture give height 1000, width 562 and a crop starting at x=219.
			    	if (dispHeightWidth >= ratio){
			    		height  = trimmed.getHeight();
			    		width = (int) (height/dispHeightWidth);			    			
			    	}else{
			    		width = trimmed.getWidth();
			    		height = (int)(width*dispHeightWidth);
			    	}

			    	// Integer truncation can produce zero for extreme ratios, and createBitmap
			    	// rejects a zero size.
			    	if(width==0){width=1;}
			    	if(height==0){height=1;}
			    	
			    	Bitmap subOriginal = Bitmap.createBitmap(trimmed, (trimmed.getWidth()-width)/2, (trimmed.getHeight()-height)/2, width, height, null, true);

			    	Bitmap scaled = Bitmap.createScaledBitmap(subOriginal, dispWidth, dispHeight, false);

			    	setBitmapTmpNull();
					bitmapTmp = Bitmap.createBitmap(dispWidth,dispHeight, Bitmap.Config.ARGB_8888);

					setCanvasTmpNull();
					canvasTmp = new Canvas(bitmapTmp);
					canvasTmp.drawBitmap(scaled,0,0,null);

					// The result is copied so the scratch bitmap can be recycled at the end while
					// bitmap keeps the picture.
					bitmap = bitmapTmp.copy(Bitmap.Config.ARGB_8888,true);

			        if(original!=null){original.recycle();}

			        trimmed.recycle();

			        subOriginal.recycle();

			        scaled.recycle();

			    }else{

			    	int width=0;
			    	int height=0;

			    	// Letterbox mode scales the picture to fit inside the screen and centers it on
			    	// bgColor. Example: a 1080x1920 screen and a 1000x500 picture (ratio 0.5) give
			    	// 1080x540, placed 690 px from the top.
			    	if (dispHeightWidth >= ratio){
			    		width = dispWidth;
			    		height = (int)(width*ratio);
			    	}else{
			    		height  = dispHeight ;
			    		width = (int) (height/ratio);			    			
			    	}

			    	if(width==0){width=1;}
			    	if(height==0){height=1;}
    				    	
			        Bitmap scaled = Bitmap.createScaledBitmap(trimmed, width, height, false);

			    	setBitmapTmpNull();
					bitmapTmp = Bitmap.createBitmap(dispWidth,dispHeight, Bitmap.Config.ARGB_8888);
					setCanvasTmpNull();
					canvasTmp = new Canvas(bitmapTmp);
					canvasTmp.drawColor(bgColor);
					canvasTmp.drawBitmap(scaled,(dispWidth-width)/2,(dispHeight-height)/2,null);
					
					bitmap = bitmapTmp.copy(Bitmap.Config.ARGB_8888,true);

			        if(original!=null){original.recycle();}

			        trimmed.recycle();

			        scaled.recycle();
			    }

				setBitmapTmpNull();
			    
			}catch(Exception e){return false;}
			 // Also returns true when the default picture stood in for a file that failed, because
			 // a bitmap was still produced.
			 return true;
		}	


		public void setCanvasNull(){
			if(canvas!=null){
				// Clears the canvas's pixels to transparent before the reference is dropped.
				canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			}
			canvas = null;
		}	

		public void setCanvasTmpNull(){
			if(canvasTmp!=null){
				canvasTmp.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
			}
			canvasTmp = null;
		}	

		public void setBitmapNull(){
			if(bitmap!=null){
				bitmap.recycle();
			}
			bitmap = null;
		}	

		public void setBitmapTmpNull(){
			if(bitmapTmp!=null){
				bitmapTmp.recycle();
			}
			bitmapTmp = null;
		}	
				
		/**
		 * Recycles and empties every slot plus the two working bitmaps. The next draw then finds
		 * slot 0 empty and reloads.
		 */
		public void setBitmapAllNull(){
			for(int i=0;i<MAX_IMAGE_COUNT;i++){
			     if(bitmapArray[i]!=null){
			     	bitmapArray[i].recycle();
			     }		    
			     bitmapArray[i] = null;
		     }

	     setBitmapNull();
		 setBitmapTmpNull();
		 
		}
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			// The listener registered here is removed in onDestroy of this engine.
			getSharedPreferences(PREF_MAIN,MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
			setBitmapAllNull();

			visibilityChangedExecutedFlag = false;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
			if(visibilityChangedExecutedFlag){
				getPrefAll();
				drawFrame();
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Every visibility change reloads settings and pictures before painting.
			getPrefAll();
			drawFrame();
			visibilityChangedExecutedFlag = true;
		}
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,float xStep, float yStep, int xPixels, int yPixels){
		try{
			xxStep = xStep;
			xxOffset = xOffset;
			// The first offsets only record the starting value. Example: a start of 0.5 followed
			// by 0.75 switches to offset mode; a start of 0 never does.
			if(offsetChangeFlag==false){				    	
				if(Float.compare(initMOffset, 0)==0 || Float.compare(initMOffset, xOffset)==0){
				}else{
				    offsetChangeFlag = true;
				}
				initMOffset = xOffset;
			}else{
				mOffset = xOffset;
				
				// While a finger is down, offset redraws are throttled to one per 10 ms or more.
				if(touchFlag==false){
					drawFrame();					
				}else{
					if(System.currentTimeMillis() - beforeTime > 10){
						beforeTime = System.currentTimeMillis();
						drawFrame();
					}
				}
			}
		}catch(Exception e){}	
		}				
		@Override
		//Touchイベントの取得
		public void onTouchEvent(MotionEvent event) {
			try{
				// In offset mode, touches only track whether a finger is down, which drives that
				// throttle.
				if(offsetChangeFlag == true && !shuffleFlag){
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						touchFlag = true;
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						touchFlag = false;
					}
				}else{
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						touch_down_x = (int)event.getRawX();		
					}
					if(event.getAction()==MotionEvent.ACTION_MOVE){
						if(slideFlag==false){}else{
							touch_move_x = (int)event.getRawX() - touch_down_x;
							if(System.currentTimeMillis() - beforeTime > 10){
								beforeTime = System.currentTimeMillis();
								drawFrame();
							}					
						}
					}
					if(event.getAction()==MotionEvent.ACTION_UP){
						touch_up_x = (int)event.getRawX();
						if(touch_down_x!=0){
							int newBitmapNoTmp = newBitmapNo;
							// Only a horizontal drag of more than 50 px changes the picture,
							// stepping shuffle_int+1 pictures. A shorter drag keeps the last move
							// value, so the animation slides the picture back.
							if(touch_down_x < touch_up_x-50){
			    				newBitmapNo = newBitmapNo-(shuffle_int + 1);
								// Restates the drag relative to the new picture's slot. Example:
								// on a 1080 px screen, a 380 px left drag gives touch_move_x 700,
								// so the new picture keeps its on-screen position.
								touch_move_x = ((int)event.getRawX() - touch_down_x) - dispWidth;
							}else if(touch_down_x > touch_up_x+50){
			    				newBitmapNo = newBitmapNo+(shuffle_int + 1);
								touch_move_x = dispWidth + ((int)event.getRawX() - touch_down_x);
							}
		    				// Wraps the picture number into 1..pageCount. Example: 1-1=0 becomes
		    				// pageCount.
		    				if(newBitmapNo<=0){
			    				newBitmapNo = pageCount + newBitmapNo;
			    			}else if(newBitmapNo>pageCount){
			    				newBitmapNo = newBitmapNo - pageCount;
			    			}

							if(slideFlag==true){
								// Ten equal steps of a tenth of the starting offset, with a 2 ms
								// sleep each. The steps run on the calling thread, and the final
								// reset to 0 absorbs the integer-division remainder.
								int slideX = touch_move_x/10;
								for(int i=0;i<10;i++){								
									touch_move_x = touch_move_x - slideX;
			    					drawFrame();
			    					try {
			    						Thread.sleep(2);
			    					} catch (Exception e) {}
			    				}

								touch_move_x = 0;
								drawFrame();
		    				}else{
		    										
								if(newBitmapNoTmp!=newBitmapNo){drawFrame();}
							}				
						}
						touch_down_x = 0;
		    			touch_move_x = 0;

		    			// Each release draws a fresh random skip for the next swipe.
		    			if(shuffleFlag){
							if(pageCount>1){shuffle_int = random.nextInt(pageCount-1);}
		    			}else{
		    				shuffle_int = 0;
		    			}
					}
				}
			}catch(Exception e){}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			getSharedPreferences(PREF_MAIN,MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		}
			
		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// The first frame after the surface is created usually only records the size, and its
			// finally block then reloads and paints.
			getPrefAll();
			drawFrame();
		}
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,int width,int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// A new surface size reaches the draw methods through the canvas size, so reload and
			// repaint here.
			getPrefAll();
			drawFrame();

		}
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
		}
	}
}

/*
 * Lets the user fill a list of numbered picture slots for a live wallpaper, then reorder, rotate,
 * fit, crop and replace the pictures. Each slot's settings are stored in one SharedPreferences
 * file under a key prefix plus the 1-based row number, and the other screens and the wallpaper
 * read the same keys. Rows are inflated at runtime, and their views are kept in parallel arrays
 * indexed by row minus one. Picking a picture starts two background jobs. One saves a small and a
 * screen-sized PNG copy into the app's private files. The other starts a timer that redraws
 * thumbnails on the UI thread until every slot's saving flag is cleared.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the row views, the timer, the last decoded thumbnail and the picked row as instance state.
 * Every setting is reread from SharedPreferences whenever it is needed.
 */
public class Main extends Activity {
	/** 広告エリア */
	AdView adView;
	/** 同意情報管理 */
	private ConsentInformation consentInformation;

	/** RowをaddViewしたDivエリア */
	LinearLayout subLayout;
	/** ScrollViewエリア */
	ScrollView scrollView;
	/** 画面サイズ */
	int dispWidth, dispHeight;
	/**
	 * Screen height divided by screen width, set at the end of onCreate; for example, 2340 / 1080
	 * gives about 2.17.
	 */
	float dispHeightWidth;
	/**
	 * Toolbar icons above the rows, each wired to a click handler in onCreate.
	 */
	ImageView icon_plus, icon_minus, icon_slide, icon_fit_off_color_pic, icon_fit_off_color_txt, icon_shuffle, icon_setting, icon_review;
	/** フレーム　背景色変更ボタン */
	FrameLayout frame_fit_off_color_pic;
	/** 広告 */
	InterstitialAd mInterstitialAd;

	/** REQUEST_PICK_IMAGE */
	int REQUEST_PICK_IMAGE = 99;
	/** 最大画像件数 */
	int MAX_IMAGE_COUNT = 200;

	/** SharedPreferences */
	String PREF_MAIN = "PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER";
	/**
	 * Keys ending in an underscore get the row number appended, so row 3's file name is stored
	 * under "PREF_DETAIL_IMG_3". Keys without one hold a single value for the whole screen.
	 */
	String PREF_DETAIL_IMG = "PREF_DETAIL_IMG_";
	String PREF_DETAIL_IMG_SAMPLE = "PREF_DETAIL_IMG_SAMPLE_";
	/**
	 * Number of clockwise quarter turns for a slot; onClickIconKaiten keeps it in the range 0 to
	 * 3.
	 */
	String PREF_DETAIL_KAITEN = "PREF_DETAIL_KAITEN_";
	/**
	 * Fit flag per slot; true when the key is missing.
	 */
	String PREF_DETAIL_FIT = "PREF_DETAIL_FIT_";
	/**
	 * Set to true whenever a slot's picture, rotation, crop or fit changes; this class only ever
	 * writes true to it.
	 */
	String PREF_DETAIL_CHANGE_FLAG = "PREF_DETAIL_CHANGE_FLAG_";
	/**
	 * True while the background thread is still writing a slot's files; setUriImage and the timer
	 * both check it.
	 */
	String PREF_DETAIL_SAVE_NOW_FLAG = "PREF_DETAIL_SAVE_NOW_FLAG_";
	/**
	 * Number of rows shown: 3 when missing, and kept between 1 and MAX_IMAGE_COUNT by the plus and
	 * minus handlers.
	 */
	String PREF_DETAIL_PAGE_COUNT = "PREF_DETAIL_PAGE_COUNT";
	String PREF_DETAIL_SLIDE = "PREF_DETAIL_SLIDE";
	String PREF_DETAIL_BG_R = "PREF_DETAIL_BG_R";
	String PREF_DETAIL_BG_G = "PREF_DETAIL_BG_G";
	String PREF_DETAIL_BG_B = "PREF_DETAIL_BG_B";
	String PREF_DETAIL_SHUFFLE = "PREF_DETAIL_SHUFFLE";
	/**
	 * Row number written just before the Trimming activity is started.
	 */
	String PREF_DETAIL_TRIMMING_TARGET = "PREF_DETAIL_TRIMMING_TARGET";
	/**
	 * Row number that onResume redraws once and then removes.
	 */
	String PREF_DETAIL_TRIMMING_CHANGE = "PREF_DETAIL_TRIMMING_CHANGE";
	/**
	 * The four rate keys hold crop edges as fractions of the rotated picture. Left and top default
	 * to 0 and right and bottom to 1, which means the whole picture.
	 */
	String PREF_DETAIL_IMG_RATE_LEFT = "PREF_DETAIL_IMG_RATE_LEFT_";
	String PREF_DETAIL_IMG_RATE_RIGHT = "PREF_DETAIL_IMG_RATE_RIGHT_";
	String PREF_DETAIL_IMG_RATE_TOP = "PREF_DETAIL_IMG_RATE_TOP_";
	String PREF_DETAIL_IMG_RATE_BOTTOM = "PREF_DETAIL_IMG_RATE_BOTTOM_";

	/** ビットマップ */
	Bitmap bitmap = null;
	/** クリックした画像の位置 */
	String clickImageNo = null;
	/** クリックした先のURI */
	String uriPub = null;

	/** Handler */
	private Handler mHandler = new Handler();
	/** Timer */
	private Timer mainTimer;

	/**
	 * Constructor
	 */
	public Main() {
		// Field initializers run before the constructor body, so MAX_IMAGE_COUNT is already 200
		// here. The array fields declared further down have no initializers, so these 200-slot
		// arrays are not overwritten.
		rowView = new LinearLayout[MAX_IMAGE_COUNT];
		image = new ImageView[MAX_IMAGE_COUNT];
		screen_no_image = new ImageView[MAX_IMAGE_COUNT];
		screen_no_text = new TextView[MAX_IMAGE_COUNT];
		icon_arrow_ue = new ImageView[MAX_IMAGE_COUNT];
		icon_arrow_shita = new ImageView[MAX_IMAGE_COUNT];
		icon_kaiten = new ImageView[MAX_IMAGE_COUNT];
		icon_fit = new ImageView[MAX_IMAGE_COUNT];
		icon_trimming = new ImageView[MAX_IMAGE_COUNT];
		linearLayout = new LinearLayout[MAX_IMAGE_COUNT];
		border = new View[MAX_IMAGE_COUNT];
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		/************************************************************************************************************************************************************/
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Comes after requestWindowFeature, because window features have to be requested before
		// any content is set.
		setContentView(R.layout.main);

		/************************************************************************************************************************************************************/
		/** AdView */
		adView = new AdView(this);
		// Builds the banner in code and places it in the ad container.
		adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
		adView.setAdSize(AdSize.BANNER);
		LinearLayout linearlayout = (LinearLayout)findViewById(R.id.linearLayoutAd);
		linearlayout.addView(adView);
		// Removes the four myCell views from the ad container, so only the banner remains.
		linearlayout.removeView(findViewById(R.id.myCell1));
		linearlayout.removeView(findViewById(R.id.myCell2));
		linearlayout.removeView(findViewById(R.id.myCell3));
		linearlayout.removeView(findViewById(R.id.myCell4));
		// リクエストパラメータ
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

		// Consent is fetched asynchronously. On success, the form is shown only if one is
		// required, and the ads are loaded once it is dismissed and ads may be requested. The
		// error callback is empty, so a failed update loads nothing through this path.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> {
					UserMessagingPlatform.loadAndShowConsentFormIfRequired(
							this,
							loadAndShowError -> {
								if (consentInformation.canRequestAds()) {
									adView.loadAd(new AdRequest.Builder().build());
									interstitialAdLoad();
								}
							}
					);
				},
				requestConsentError -> {
				});
		// Checks the consent status kept from a previous session right away, so ads can load at
		// launch without waiting for the async update. When both this check and the callback pass,
		// the ads are requested twice.
		if (consentInformation.canRequestAds()) {
			adView.loadAd(new AdRequest.Builder().build());
			interstitialAdLoad();
		}
		/************************************************************************************************************************************************************/
		subLayout = (LinearLayout)findViewById(R.id.subLayout);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		icon_plus = (ImageView)findViewById(R.id.icon_plus);
		icon_minus = (ImageView)findViewById(R.id.icon_minus);
		icon_slide = (ImageView)findViewById(R.id.icon_slide);
		icon_fit_off_color_pic = (ImageView)findViewById(R.id.icon_fit_off_color_pic);
		icon_fit_off_color_txt = (ImageView)findViewById(R.id.icon_fit_off_color_txt);
		icon_shuffle = (ImageView)findViewById(R.id.icon_shuffle);
		icon_setting = (ImageView)findViewById(R.id.icon_setting);
		icon_review = (ImageView)findViewById(R.id.icon_review);
		frame_fit_off_color_pic = (FrameLayout)findViewById(R.id.frame_fit_off_color_pic);

		/************************************************************************************************************************************************************/
		/** 背景色設定 */
		bg_color_set();

		/************************************************************************************************************************************************************/
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** Default:3 */
		int pageCount = settings.getInt(PREF_DETAIL_PAGE_COUNT, 3);

		/** 行追加 */
		for (int row = 1; row <= pageCount; ++row) {
			/** 行追加 */
			this.addRow(row);
		}

		/************************************************************************************************************************************************************/
		/** OnClickListener [+] */
		icon_plus.setOnClickListener(new OnClickListener() {
			// Adds one row (unless already at the maximum), then scrolls to the bottom.
			@Override
			public void onClick(View v) {
				/** プラスメソッド */
				onClickIconPlus();
				/** 追加した行まで一番下にスクロール */
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						// Posted rather than called directly, so it runs after layout has measured
						// the new row; scrolling at once would stop at the old bottom.
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
			}
		});
		/** OnClickListener [-] */
		icon_minus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** マイナスメソッド */
				onClickIconMinus();
			}
		});
		/** OnClickListener [Mode] */
		icon_slide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** スライドメソッド */
				onClickIconSlide();
			}
		});
		/** OnClickListener [BgColor] */
		frame_fit_off_color_pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The colour swatch and its label both open BgColor. When the user comes back,
				// onResume repaints the swatch through bg_color_set.
				Intent intent = new Intent();
				intent.setClassName("jp.meltezo.android.multiple_picture_wallpaper_2", "jp.meltezo.android.multiple_picture_wallpaper_2.BgColor");
				startActivity(intent);
			}
		});
		/** OnClickListener [BgColor] */
		icon_fit_off_color_txt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClassName("jp.meltezo.android.multiple_picture_wallpaper_2", "jp.meltezo.android.multiple_picture_wallpaper_2.BgColor");
				startActivity(intent);
			}
		});
		/** OnClickListener [Shuffle] */
		icon_shuffle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** シャッフルメソッド */
				onClickIconShuffle();
			}
		});
		/** OnClickListener [Setting] */
		icon_setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

		        // Opens the system live-wallpaper preview preselected on MultiplePictureWallpaper.
		        Intent i = new Intent();
		        i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		        i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(Main.this,  MultiplePictureWallpaper.class));
		        startActivity(i);
			}
		});
		/** OnClickListener [Review] */
		icon_review.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	            // Opens the app's store listing in whatever app handles ACTION_VIEW for the
	            // address.
	            Intent i = new Intent(Intent.ACTION_VIEW);
	            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=jp.meltezo.android.multiple_picture_wallpaper_2"));
				startActivity(i);
			}
		});

		// Must run after the row loop above, because it indexes the arrow arrays for rows 1 to
		// pageCount.
		pageVisible();

		/****************************************************************************************************************************************************/
		/** 画面サイズ取得 */
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point point = new Point();
		// getRealSize includes the system bars, so these are the full panel pixels.
		// onActivityResult later uses the larger of the two to size the saved full picture.
		display.getRealSize(point);
		dispWidth = point.x;
		dispHeight = point.y;
		dispHeightWidth = (float)dispHeight / dispWidth;
	}

	/**
	 * Loads asynchronously: mInterstitialAd is set on success and nulled on failure, and
	 * onActivityResult shows the ad only when the field is non-null.
	 */
	private void interstitialAdLoad() {
		InterstitialAd.load(this, "ca-app-pub-0000000000000000/2222222222", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
				mInterstitialAd = interstitialAd;
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				mInterstitialAd = null;
			}
		});
	}

	/**
	 * Parallel per-row view arrays; entry row - 1 belongs to row number row, and only entries up
	 * to the current page count are filled.
	 */
	LinearLayout rowView[];
	ImageView image[];
	ImageView screen_no_image[];
	TextView screen_no_text[];
	ImageView icon_arrow_ue[];
	ImageView icon_arrow_shita[];
	ImageView icon_kaiten[];
	ImageView icon_fit[];
	ImageView icon_trimming[];
	LinearLayout linearLayout[];
	View border[];

	/**
	 * 行削除
	 */
	private void removeRow(int row) {
		// Only detaches the view. The array entries stay until addRow overwrites them, and the
		// row's preferences are kept, so adding the row again brings its picture back.
		subLayout.removeView(rowView[row - 1]);
	}

	/**
	 * 行追加
	 */
	private void addRow(int row) {
		/** Resources */
		Resources r = getResources();
		/** getPackageName() */
		String packageName = getPackageName();
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		/** ファイル名が未設定なら初期値を保存 */
		editor.putString(PREF_DETAIL_IMG + row, settings.getString(PREF_DETAIL_IMG + row, PREF_DETAIL_IMG + row));
		editor.putString(PREF_DETAIL_IMG_SAMPLE + row, settings.getString(PREF_DETAIL_IMG_SAMPLE + row, PREF_DETAIL_IMG_SAMPLE + row));
		editor.commit();

		final LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		// Inflated with no parent; the next line attaches it at its row position.
		LinearLayout child = (LinearLayout)layoutInflater.inflate(R.layout.row, null);
		// Inserts at index row - 1, so rows 1 to row - 1 must already be attached. This is why
		// onCreate adds rows in ascending order and onClickIconPlus only appends.
		subLayout.addView(child, row - 1);
		rowView[row - 1] = child;

		/** ImageView */
		image[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("image_999", "id", packageName));
		screen_no_image[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("screen_no_999", "id", packageName));
		screen_no_text[row - 1] = (TextView)subLayout.findViewById(r.getIdentifier("text_view_999", "id", packageName));
		icon_arrow_ue[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("icon_arrow_ue_999", "id", packageName));
		icon_arrow_shita[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("icon_arrow_shita_999", "id", packageName));
		icon_kaiten[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("icon_kaiten_999", "id", packageName));
		icon_fit[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("icon_fit_999", "id", packageName));
		icon_trimming[row - 1] = (ImageView)subLayout.findViewById(r.getIdentifier("icon_trimming_999", "id", packageName));
		linearLayout[row - 1] = (LinearLayout)subLayout.findViewById(r.getIdentifier("linearLayout_999", "id", packageName));
		border[row - 1] = subLayout.findViewById(r.getIdentifier("border_999", "id", packageName));

		// Gives each view of the new row a fresh id. Without this, the next addRow's "_999"
		// lookups would find this row's views again.
		image[row - 1].setId(ViewCompat.generateViewId());
		screen_no_image[row - 1].setId(ViewCompat.generateViewId());
		screen_no_text[row - 1].setId(ViewCompat.generateViewId());
		icon_arrow_ue[row - 1].setId(ViewCompat.generateViewId());
		icon_arrow_shita[row - 1].setId(ViewCompat.generateViewId());
		icon_kaiten[row - 1].setId(ViewCompat.generateViewId());
		icon_fit[row - 1].setId(ViewCompat.generateViewId());
		icon_trimming[row - 1].setId(ViewCompat.generateViewId());
		linearLayout[row - 1].setId(ViewCompat.generateViewId());
		border[row - 1].setId(ViewCompat.generateViewId());

		/** OnClickListener [Image] */
		image[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finds the row from the clicked view's array position. Rows never move, because
				// swaps only exchange preferences, so index + 1 is the row number.
				String clickImageNo = String.valueOf(get_array_index(image, v) + 1);

				/** 画像選択 */
				onClickImage(clickImageNo);
			}
		});
		/** OnClickListener Iconメソッド */
		icon_arrow_ue[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Up arrow: rowNo is this row's 1-based number and aboveNo the row above it. The
				// arrow is hidden on row 1, so aboveNo is always at least 1 when it can be
				// clicked.
				String rowNo = String.valueOf(get_array_index(icon_arrow_ue, v) + 1);
				String aboveNo = String.valueOf(get_array_index(icon_arrow_ue, v));

				/** 上矢印 */
				onClickIconArrow(aboveNo, rowNo);
			}
		});
		/** OnClickListener Iconメソッド */
		icon_arrow_shita[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Down arrow: belowNo is the row below this one. The arrow is hidden on the last
				// row, so belowNo never goes past pageCount when it can be clicked.
				String rowNo = String.valueOf(get_array_index(icon_arrow_shita, v) + 1);
				// For example, the down arrow on row 3 gives rowNo "3" and belowNo "4", so rows 4
				// and 3 swap settings.
				String belowNo = String.valueOf(get_array_index(icon_arrow_shita, v) + 2);

				/** 下矢印 */
				onClickIconArrow(belowNo, rowNo);
			}
		});
		/** OnClickListener Iconメソッド */
		icon_kaiten[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** String */
				String imgNo = String.valueOf(get_array_index(icon_kaiten, v) + 1);
				/** 回転 */
				onClickIconKaiten(imgNo);
			}
		});
		/** OnClickListener Iconメソッド */
		icon_fit[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** String */
				String imgNo = String.valueOf(get_array_index(icon_fit, v) + 1);
				/** Fit */
				onClickIconFit(imgNo);
			}
		});
		/** OnClickListener Iconメソッド */
		icon_trimming[row - 1].setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				/** String */
				String imgNo = String.valueOf(get_array_index(icon_trimming, v) + 1);
				/** Trimming */
				onClickIconTrimming(imgNo);
			}
		});
		// Rows 1 to 9 show the drawables screen_no_1 to screen_no_9, and the text is cleared. From
		// row 10 on, the number is shown as text instead.
		if (row <= 9) {
			/** 画面番号を画像で表示 */
			int resId = r.getIdentifier("screen_no_" + row, "drawable", packageName);
			screen_no_image[row - 1].setImageResource(resId);
			screen_no_text[row - 1].setText("");
		} else {
			/** 画面番号を文字で表示 */
			screen_no_text[row - 1].setText(String.valueOf(row));
		}
		/** setUriImage */
		setUriImage(String.valueOf(row));
		/** setFitIcon */
		setFitIcon(String.valueOf(row));
	}

	/**
	 * get_array_index
	 */
	private int get_array_index(Object[] objectArray, Object object) {
		// Compares by equals in array order, so the object must sit in a filled slot before any
		// null entry; the callers pass views of visible rows. Returns 999 when nothing matches.
		for (int i = 0; i < objectArray.length; i++) {
			if (objectArray[i].equals(object))
				return i;
		}
		return 999;
	}

	/**
	 * 背景色設定 ⇒ onCreate, onResume
	 */
	private void bg_color_set() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** BackgroundColor */
		frame_fit_off_color_pic.setBackgroundColor(Color.rgb(settings.getInt(PREF_DETAIL_BG_R, 0), settings.getInt(PREF_DETAIL_BG_G, 0), settings.getInt(PREF_DETAIL_BG_B, 0)));
	}

	/**
	 * 矢印クリックメソッド(2つの画像の設定を入れ替え)
	 * 
	 * @param firstNo
	 *            画像番号1
	 * @param secondNo
	 *            画像番号2
	 */
	private void onClickIconArrow(String firstNo, String secondNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		// All eight values of both slots are read into locals first, then written crossed over,
		// and one commit stores them together. The defaults match those used by setUriImage.
		SharedPreferences.Editor editor = settings.edit();

		/** BEFORE */
		String beforeImgNo = settings.getString(PREF_DETAIL_IMG + firstNo, "");
		// The sample file name is swapped along with the full one, so each row keeps its matching
		// pair of files.
		String beforeImgNoSample = settings.getString(PREF_DETAIL_IMG_SAMPLE + firstNo, "");
		int beforeKaiten = settings.getInt(PREF_DETAIL_KAITEN + firstNo, 0);
		Boolean beforeFitFlag = settings.getBoolean(PREF_DETAIL_FIT + firstNo, true);
		Float beforeRateLeft = settings.getFloat(PREF_DETAIL_IMG_RATE_LEFT + firstNo, 0);
		Float beforeRateRight = settings.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + firstNo, 1);
		Float beforeRateTop = settings.getFloat(PREF_DETAIL_IMG_RATE_TOP + firstNo, 0);
		Float beforeRateBottom = settings.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM + firstNo, 1);

		/** AFTER */
		String afterImgNo = settings.getString(PREF_DETAIL_IMG + secondNo, "");
		String afterImgNoSample = settings.getString(PREF_DETAIL_IMG_SAMPLE + secondNo, "");
		int afterKaiten = settings.getInt(PREF_DETAIL_KAITEN + secondNo, 0);
		Boolean afterFitFlag = settings.getBoolean(PREF_DETAIL_FIT + secondNo, true);
		Float aftereRateLeft = settings.getFloat(PREF_DETAIL_IMG_RATE_LEFT + secondNo, 0);
		Float aftereRateRight = settings.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + secondNo, 1);
		Float aftereRateTop = settings.getFloat(PREF_DETAIL_IMG_RATE_TOP + secondNo, 0);
		Float aftereRateBottom = settings.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM + secondNo, 1);
		
		/** 1行目 = 2行目 */
		editor.putString(PREF_DETAIL_IMG + firstNo, afterImgNo);
		editor.putString(PREF_DETAIL_IMG_SAMPLE + firstNo, afterImgNoSample);
		editor.putInt(PREF_DETAIL_KAITEN + firstNo, afterKaiten);
		editor.putBoolean(PREF_DETAIL_FIT + firstNo, afterFitFlag);
		editor.putFloat(PREF_DETAIL_IMG_RATE_LEFT + firstNo, aftereRateLeft);
		editor.putFloat(PREF_DETAIL_IMG_RATE_RIGHT + firstNo, aftereRateRight);
		editor.putFloat(PREF_DETAIL_IMG_RATE_TOP + firstNo, aftereRateTop);
		editor.putFloat(PREF_DETAIL_IMG_RATE_BOTTOM + firstNo, aftereRateBottom);
		/** 2行目 = 1行目 */
		editor.putString(PREF_DETAIL_IMG + secondNo, beforeImgNo);
		editor.putString(PREF_DETAIL_IMG_SAMPLE + secondNo, beforeImgNoSample);
		editor.putInt(PREF_DETAIL_KAITEN + secondNo, beforeKaiten);
		editor.putBoolean(PREF_DETAIL_FIT + secondNo, beforeFitFlag);
		editor.putFloat(PREF_DETAIL_IMG_RATE_LEFT + secondNo, beforeRateLeft);
		editor.putFloat(PREF_DETAIL_IMG_RATE_RIGHT + secondNo, beforeRateRight);
		editor.putFloat(PREF_DETAIL_IMG_RATE_TOP + secondNo, beforeRateTop);
		editor.putFloat(PREF_DETAIL_IMG_RATE_BOTTOM + secondNo, beforeRateBottom);

		// Marks both slots as changed, since each now holds the other's picture and geometry.
		editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + firstNo, true);
		editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + secondNo, true);
		editor.commit();
		/** setUriImage */
		setUriImage(firstNo);
		setUriImage(secondNo);
		/** setFitIcon */
		setFitIcon(firstNo);
		setFitIcon(secondNo);
	}

	/**
	 * スライドメソッド
	 */
	private void onClickIconSlide() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** FLAG反転 */
		Boolean slideFlag = settings.getBoolean(PREF_DETAIL_SLIDE, true);
		// The slide mode is true when missing; each click flips it.
		if (slideFlag) {
			editor.putBoolean(PREF_DETAIL_SLIDE, false);
		} else {
			editor.putBoolean(PREF_DETAIL_SLIDE, true);
		}
		editor.commit();
		// Redraws the slide icon for the new state.
		pageVisible();
	}

	/**
	 * シャッフルメソッド
	 */
	private void onClickIconShuffle() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** FLAG反転 */
		Boolean shuffleFlag = settings.getBoolean(PREF_DETAIL_SHUFFLE, false);
		// Shuffle is false when missing; each click flips it, and pageVisible redraws its icon.
		if (shuffleFlag) {
			editor.putBoolean(PREF_DETAIL_SHUFFLE, false);
		} else {
			editor.putBoolean(PREF_DETAIL_SHUFFLE, true);
		}
		editor.commit();
		pageVisible();
	}

	/**
	 * プラスクリックメソッド
	 */
	private void onClickIconPlus() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** Default:3 */
		int pageCount = settings.getInt(PREF_DETAIL_PAGE_COUNT, 3) + 1;

		/** 最大件数以内の場合 */
		if (pageCount <= MAX_IMAGE_COUNT) {
			/** 行追加 */
			addRow(pageCount);
		} else {
			// For example, at 200 rows the count would become 201. No row is added, and 200 is
			// stored again.
			pageCount = MAX_IMAGE_COUNT;
		}

		/** pageCountをセット */
		editor.putInt(PREF_DETAIL_PAGE_COUNT, pageCount);
		editor.commit();
		pageVisible();
	}

	/**
	 * マイナスクリックメソッド
	 */
	private void onClickIconMinus() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** Default:3 */
		int pageCount = settings.getInt(PREF_DETAIL_PAGE_COUNT, 3);
		// For example, a count of 3 becomes 2 and row 3 is removed. At a count of 1, it drops to 0
		// and is reset to 1, so no row is removed.
		pageCount--;

		/** 1行以上残る場合 */
		if (pageCount >= 1) {
			/** 行削除 */
			removeRow(pageCount + 1);
		} else {
			pageCount = 1;
		}
		editor.putInt(PREF_DETAIL_PAGE_COUNT, pageCount);
		editor.commit();
		pageVisible();
	}

	/**
	 * pageVisible メッソド
	 */
	private void pageVisible() {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** pageSize */
		int pageCount = settings.getInt(PREF_DETAIL_PAGE_COUNT, 3);
		/** マイナス非表示 */
		int iconVisibilityMinus = View.VISIBLE;
		// With one row left the minus icon is hidden, and at MAX_IMAGE_COUNT the plus icon is.
		// INVISIBLE keeps the icons' space in the layout.
		if (pageCount <= 1) {
			iconVisibilityMinus = View.INVISIBLE;
		}
		/** プラス非表示 */
		int iconVisibilityPlus = View.VISIBLE;
		if (pageCount >= MAX_IMAGE_COUNT) {
			iconVisibilityPlus = View.INVISIBLE;
		}
		// The up arrow is hidden on row 1 and the down arrow on the last row; with a single row,
		// both are hidden.
		for (int v = 1; v <= pageCount; ++v) {
			/** 上矢印削除 */
			int arrowUeVisibility = View.VISIBLE;
			if (v == 1) {
				arrowUeVisibility = View.INVISIBLE;
			}
			/** 下矢印削除 */
			int arrowShitaVisibility = View.VISIBLE;
			if (v == pageCount) {
				arrowShitaVisibility = View.INVISIBLE;
			}
			/** Set */
			icon_arrow_ue[v - 1].setVisibility(arrowUeVisibility);
			icon_arrow_shita[v - 1].setVisibility(arrowShitaVisibility);
		}
		/** FLAG */
		Boolean slideFlag = settings.getBoolean(PREF_DETAIL_SLIDE, true);
		if (slideFlag) {
			// Clears the old drawable before setting the one for the current state; the shuffle
			// icon and the fit icons do the same.
			icon_slide.setImageDrawable(null);
			icon_slide.setImageResource(R.drawable.icon_slide_on);
		} else {
			icon_slide.setImageDrawable(null);
			icon_slide.setImageResource(R.drawable.icon_slide_off);
		}
		/** FLAG */
		Boolean shuffleFlag = settings.getBoolean(PREF_DETAIL_SHUFFLE, false);
		if (shuffleFlag) {
			icon_shuffle.setImageDrawable(null);
			icon_shuffle.setImageResource(R.drawable.icon_shuffle_on);
		} else {
			icon_shuffle.setImageDrawable(null);
			icon_shuffle.setImageResource(R.drawable.icon_shuffle_off);
		}
		/** ICON */
		icon_minus.setVisibility(iconVisibilityMinus);
		icon_plus.setVisibility(iconVisibilityPlus);
	}

	/**
	 * Trimming
	 * 
	 * @param imgNo
	 *            画像番号
	 */
	private void onClickIconTrimming(String imgNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** 対象をセット */
		editor.putString(PREF_DETAIL_TRIMMING_TARGET, imgNo);
		editor.commit();

		Intent intent = new Intent();
		intent.setClassName("jp.meltezo.android.multiple_picture_wallpaper_2", "jp.meltezo.android.multiple_picture_wallpaper_2.Trimming");
		startActivity(intent);
	}

	/**
	 * Fit
	 * 
	 * @param imgNo
	 *            画像番号
	 */
	private void onClickIconFit(String imgNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** Default:true */
		Boolean fitFlag = settings.getBoolean(PREF_DETAIL_FIT + imgNo, true);
		/** fitFlag反転 */
		if (fitFlag) {
			// Flips the fit flag, which is true when the key is missing.
			fitFlag = false;
		} else {
			fitFlag = true;
		}
		/** セット */
		editor.putBoolean(PREF_DETAIL_FIT + imgNo, fitFlag);
		/** 変更メソッド使う */
		editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + imgNo, true);
		// Commits the fit flag together with the change flag, then refreshes the row's fit icon.
		editor.commit();
		/** setFitIcon */
		setFitIcon(imgNo);
	}

	/**
	 * 回転
	 * 
	 * @param imgNo
	 *            画像番号
	 */
	private void onClickIconKaiten(String imgNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		/** Default:0, 0は回転しない */
		int kaiten = settings.getInt(PREF_DETAIL_KAITEN + imgNo, 0);

		// Steps through 0, 1, 2, 3 and back to 0.
		kaiten++;
		/** 回転させすぎ(4回) */
		if (kaiten >= 4) {
			/** 回転しない */
			kaiten = 0;
		}
		/** setInt */
		editor.putInt(PREF_DETAIL_KAITEN + imgNo, kaiten);
		/** setFloat */
		editor.putFloat(PREF_DETAIL_IMG_RATE_LEFT + imgNo, 1 - settings.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM + imgNo, 1));
		// The crop rectangle is turned one extra clockwise quarter turn: left = 1 - bottom, right
		// = 1 - top, top = left, bottom = right. All reads see the committed old values, so the
		// order of the puts does not matter. For example, (left .1, right .6, top .2, bottom .9)
		// becomes (.1, .8, .1, .6). Four turns give back the original rectangle, matching a
		// rotation count back at 0.
		editor.putFloat(PREF_DETAIL_IMG_RATE_RIGHT + imgNo, 1 - settings.getFloat(PREF_DETAIL_IMG_RATE_TOP + imgNo, 0));
		editor.putFloat(PREF_DETAIL_IMG_RATE_TOP + imgNo, settings.getFloat(PREF_DETAIL_IMG_RATE_LEFT + imgNo, 0));
		editor.putFloat(PREF_DETAIL_IMG_RATE_BOTTOM + imgNo, settings.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + imgNo, 1));
		/** 変更メソッド使う */
		editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + imgNo, true);
		editor.commit();
		/** setUriImage */
		setUriImage(imgNo);
	}

	/**
	 * 画像選択
	 * 
	 * @param no
	 *            画像番号
	 */
	private void onClickImage(String no) {
		/** 画像位置をクラス変数に持っておく */
		clickImageNo = no;
		/** 画像選択 */
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Lets the user choose any image type. The result arrives in onActivityResult under
		// request code 99, and the row is remembered in clickImageNo.
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_PICK_IMAGE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the banner paused in onPause, then reloads both ads if consent allows.
		adView.resume();

		/****************************************************************************************************************************************************/
		if (consentInformation.canRequestAds()) {
			adView.loadAd(new AdRequest.Builder().build());
			interstitialAdLoad();
		}

		/****************************************************************************************************************************************************/
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** Default:null */
		String trimmingNo = settings.getString(PREF_DETAIL_TRIMMING_CHANGE, null);

		// A stored row number is consumed only once: writing null removes the key, and then that
		// row's thumbnail is redrawn.
		if (trimmingNo != null) {
			/** 変更対象をnull */
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(PREF_DETAIL_TRIMMING_CHANGE, null);
			editor.commit();
			/** setUriImage */
			setUriImage(trimmingNo);
		}
		/** 背景色設定 */
		bg_color_set();
	}

	/**
	 * Shows the fit-on or fit-off drawable on the given view.
	 */
	public void setFitIcon(ImageView view, Boolean fitFlag) {
		if (fitFlag) {
			view.setImageDrawable(null);
			view.setImageResource(R.drawable.icon_fit_on);
		} else {
			view.setImageDrawable(null);
			view.setImageResource(R.drawable.icon_fit_off);
		}
	}

	/**
	 * Reads the slot's fit flag (true when missing) and shows it on that row's icon.
	 */
	public void setFitIcon(String imgNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** Default:true */
		Boolean fitFlag = settings.getBoolean(PREF_DETAIL_FIT + imgNo, true);
		// imgNo is the 1-based row number.
		setFitIcon(icon_fit[Integer.valueOf(imgNo) - 1], fitFlag);
	}

	/**
	 * 画像選択後に呼ばれるメソッド
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Acts only on a pick that returned data for a row that is still remembered; any other
		// result is ignored.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PICK_IMAGE) {
			if (data != null) {
				/** クリックした画像の位置がクリアされた場合のチェック */
				if (clickImageNo != null) {

					/** ----------------------------------------------------------------------- */
					// 10回に1回インタースティシャルバナー表示
					if (new Random().nextInt(10) == 1) {
						if (mInterstitialAd != null) {
							mInterstitialAd.show(Main.this);
							interstitialAdLoad();
						}

						// 50回に1回レビュー情報を取得する
					} else {
						// Reached only when no interstitial is drawn, so the review info is
						// requested on 1 in 50 of the remaining picks.
						if (new Random().nextInt(50) == 1) {
							// レビュー情報取得
						    ReviewManagerFactory.create(this).requestReviewFlow().addOnCompleteListener(task -> {
						        if (task.isSuccessful()) {
						            ReviewInfo reviewInfo = task.getResult();
						        }
						    });
						}
					}
					/** ----------------------------------------------------------------------- */

					uriPub = data.getData().toString();
					/** SharedPreferences */
					SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
					/** SharedPreferences */
					SharedPreferences.Editor editor = settings.edit();
					// A new picture starts with no rotation and the full-picture crop, so settings
					// left from the old picture are not applied to it.
					editor.putInt(PREF_DETAIL_KAITEN + clickImageNo, 0);
					editor.putFloat(PREF_DETAIL_IMG_RATE_LEFT + clickImageNo, 0);
					editor.putFloat(PREF_DETAIL_IMG_RATE_RIGHT + clickImageNo, 1);
					editor.putFloat(PREF_DETAIL_IMG_RATE_TOP + clickImageNo, 0);
					editor.putFloat(PREF_DETAIL_IMG_RATE_BOTTOM + clickImageNo, 1);

					editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + clickImageNo, true);
					// While the saving flag is on, setUriImage reads the full file name instead of
					// the sample, and the timer keeps redrawing this row.
					editor.putBoolean(PREF_DETAIL_SAVE_NOW_FLAG + clickImageNo, true);
					editor.commit();

					/** schedule_start */
					Thread th1 = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								/** schedule_restart */
								schedule_start();
							} catch (Exception e) {
							}
						}
					});
					// Starts the timer from a worker thread; schedule_start first cancels any
					// timer already running.
					th1.start();

					/** スレッドで画像保存 */
					Thread th2 = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								/** SharedPreferences */
								SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
								/** SharedPreferences */
								SharedPreferences.Editor editor = settings.edit();

								// Copies the shared field once, so both files and the final flags
								// refer to the same row.
								String clickImageNoThread = clickImageNo;
								String pdImgThread = settings.getString(PREF_DETAIL_IMG + clickImageNoThread, PREF_DETAIL_IMG + clickImageNoThread);
								String pdImgSampleThread = settings.getString(PREF_DETAIL_IMG_SAMPLE + clickImageNoThread, PREF_DETAIL_IMG_SAMPLE + clickImageNoThread);

								/** サンプルの方 */
								FileOutputStream outSample = null;
								InputStream in = null;
								Bitmap bitSample = null;
								try {
									/** Uriをパース */
									Uri mediaUri = Uri.parse(uriPub);
									/** 画像　サイズ読み取り */
									in = getContentResolver().openInputStream(mediaUri);
									BitmapFactory.Options op = new BitmapFactory.Options();
									// A bounds-only decode reads the size without allocating
									// pixels. The stream is then used up, so it is reopened for
									// the real decode.
									op.inJustDecodeBounds = true;
									/** ビットマップ読み取り　＆　クローズ */
									BitmapFactory.decodeStream(in, null, op);
									in.close();

									/** 本来の画像サイズ */
									int widthOrg = op.outWidth;
									int heightOrg = op.outHeight;
									/** 基準サイズ */
									int width = 600;
									int height = 600;
									/** 縦横 小さい方を採用 */
									float widthRate = widthOrg / (float) width;
									float heightRate = heightOrg / (float) height;
									float rateFloat = Math.min(widthRate, heightRate);
									/** 1未満なら1 */
									rateFloat = Math.max(rateFloat, 1);
									/** 切り捨て */
									int inSampleSize = (int) Math.floor(rateFloat);

									/** inSampleSize */
									op.inSampleSize = inSampleSize;
									op.inJustDecodeBounds = false;

									/** 画像オープン　＆　インスタンス化 */
									in = getContentResolver().openInputStream(mediaUri);
									bitSample = BitmapFactory.decodeStream(in, null, op);
									in.close();

									// Overwrites the row's sample file in private storage, using
									// the file name stored for that row.
									outSample = openFileOutput(pdImgSampleThread, MODE_PRIVATE);
									// PNG is lossless, so the quality argument has no effect.
									bitSample.compress(CompressFormat.PNG, 100, outSample);
								} catch (Exception e) {
								} finally {
									// Closes the output and frees the sample's pixels even if the
									// decode or the write failed. Any error is swallowed, and the
									// full save below still runs.
									try {
										if (outSample != null)
											outSample.close();
									} catch (Exception e) {
									}
									if (bitSample != null)
										bitSample.recycle();
									outSample = null;
									bitSample = null;
								}

								/** 本体の方 */
								FileOutputStream out = null;
								Bitmap bitmap = null;
								try {
									/** Uriをパース */
									Uri mediaUri = Uri.parse(uriPub);
									/** 画像　サイズ読み取り */
									in = getContentResolver().openInputStream(mediaUri);
									BitmapFactory.Options op = new BitmapFactory.Options();
									op.inJustDecodeBounds = true;
									/** ビットマップ読み取り　＆　クローズ */
									BitmapFactory.decodeStream(in, null, op);
									in.close();

									/** 本来の画像サイズ */
									int widthOrg = op.outWidth;
									int heightOrg = op.outHeight;
									/** スクリーンサイズ */
									int width = Math.max(dispWidth, dispHeight);
									int height = Math.max(dispWidth, dispHeight);
									/** 縦横 小さい方を採用 */
									float widthRate = widthOrg / (float) width;
									float heightRate = heightOrg / (float) height;
									float rateFloat = Math.min(widthRate, heightRate);
									/** 1未満なら1 */
									rateFloat = Math.max(rateFloat, 1);
									/** 切り捨て */
									int inSampleSize = (int) Math.floor(rateFloat);

									/** inSampleSize */
									op.inSampleSize = inSampleSize;
									op.inJustDecodeBounds = false;

									/** 画像オープン　＆　インスタンス化 */
									in = getContentResolver().openInputStream(mediaUri);
									bitmap = BitmapFactory.decodeStream(in, null, op);
									in.close();

									// Overwrites the row's full-size file in private storage.
									out = openFileOutput(pdImgThread, MODE_PRIVATE);
									bitmap.compress(CompressFormat.PNG, 100, out);
								} catch (Exception e) {
								} finally {
									try {
										if (out != null)
											out.close();
									} catch (Exception e) {
									}

									// Frees the full bitmap whether or not the save succeeded.
									if (bitmap != null)
										bitmap.recycle();
									out = null;
									bitmap = null;
								}
								/** 保存中フラグをOFF, 変更フラグON */
								editor.putBoolean(PREF_DETAIL_SAVE_NOW_FLAG + clickImageNoThread, false);
								editor.putBoolean(PREF_DETAIL_CHANGE_FLAG + clickImageNoThread, true);
								editor.commit();
							} catch (Exception e) {
							}
						}
					});
					th2.start();
				}
			}
		}
	}

	/** 定期処理削除 */
	private void schedule_end() {
		// Cancelling stops future runs, and nulling the field lets schedule_start tell that no
		// timer is active.
		if (mainTimer != null) {
			// 既に生成されている場合は停止
			mainTimer.cancel();
			mainTimer = null;
		}
	}

	/** 定期処理開始 */
	private void schedule_start() {
		// Cancels any running timer before creating a new one, so repeated picks leave a single
		// timer. The first run comes after 1.5 s, then one every 1.2 s.
		try {
			/** 定期処理削除 */
			schedule_end();

			/** TimerTask */
			TimerTask task = new MainTimerTask();
			/** Timer */
			mainTimer = new Timer();
			/** 初回起動：1.5sec後, 以降：1.2secごと */
			mainTimer.schedule(task, 1500, 1200);
		} catch (Exception e) {
		}
	}

	/**
	 * 定期処理
	 */
	public class MainTimerTask extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so all view work is handed to mHandler.
		 */
		@Override
		public void run() {
			/** mHandler は UI Thread で生成された物を使用すること */
			/** mHandler を経由して UI Thread へ処理をキューイング */
			mHandler.post(new Runnable() {
				public void run() {
					try {
						/** SharedPreferences */
						SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
						/** Default:3 */
						int pageCount = settings.getInt(PREF_DETAIL_PAGE_COUNT, 3);
						// Each tick redraws only the rows still saving. When none are left, every
						// row is redrawn from its files and the timer stops. An exception also
						// stops it.
						Boolean endFlag = true;
						for (int i = 1; i <= pageCount; i++) {
							/** 保存中フラグがTrueならセット */
							if (settings.getBoolean(PREF_DETAIL_SAVE_NOW_FLAG + i, false)) {
								/** セット */
								setUriImage(String.valueOf(i));
								/** 終了フラグOFF */
								endFlag = false;
							}
						}
						/** 保存中の画像がなければ全部セットして終了 */
						if (endFlag) {
							for (int i = 1; i <= pageCount; i++) {
								/** セット */
								setUriImage(String.valueOf(i));
							}
							/** schedule_end */
							schedule_end();
						}
					} catch (Exception e) {
						/** schedule_end */
						schedule_end();
					}
				}
			});
		}
	}

	/**
	 * setUriImage
	 * 
	 * @param imgNo
	 *            画像の場所
	 */
	public void setUriImage(String imgNo) {
		/** SharedPreferences */
		SharedPreferences settings = getSharedPreferences(PREF_MAIN, MODE_PRIVATE);
		/** ここで使う画像はREALの方か場合で変更 */
		String fileName;
		// While a row is saving, its full file name is used; otherwise the sample file is used.
		if (settings.getBoolean(PREF_DETAIL_SAVE_NOW_FLAG + imgNo, false)) {
			fileName = settings.getString(PREF_DETAIL_IMG + imgNo, "");
		} else {
			fileName = settings.getString(PREF_DETAIL_IMG_SAMPLE + imgNo, "");
		}

		/** 回転回数(90度単位) */
		int kaiten = settings.getInt(PREF_DETAIL_KAITEN + imgNo, 0);
		/** RATE */
		Float rateLeft = settings.getFloat(PREF_DETAIL_IMG_RATE_LEFT + imgNo, 0);
		// The defaults 0, 1, 0, 1 select the whole picture.
		Float rateRight = settings.getFloat(PREF_DETAIL_IMG_RATE_RIGHT + imgNo, 1);
		Float rateTop = settings.getFloat(PREF_DETAIL_IMG_RATE_TOP + imgNo, 0);
		Float rateBottom = settings.getFloat(PREF_DETAIL_IMG_RATE_BOTTOM + imgNo, 1);
		/** setUriImage */
		setUriImage(image[Integer.valueOf(imgNo) - 1], fileName, kaiten, rateLeft, rateRight, rateTop, rateBottom);
	}

	/**
	 * setUriImage
	 *
	 * @param image
	 *            表示先
	 * @param fileName
	 *            ファイル名
	 * @param kaiten
	 *            回転回数(90度単位)
	 */
	public void setUriImage(ImageView image, String fileName, int kaiten, float rateLeft, float rateRight, float rateTop, float rateBottom) {
		// Any failure, such as a missing file on first run, falls through to the default picture.
		// For example, row 1 with no saved picture opens "PREF_DETAIL_IMG_SAMPLE_1", which does
		// not exist yet, so the default is shown.
		try {
			/** InputStream */
			InputStream in = openFileInput(fileName);
			BitmapFactory.Options op = new BitmapFactory.Options();
			// A bounds-only first pass, so the crop and scale can be worked out before any pixels
			// are decoded.
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, op);
			/** クローズ */
			in.close();

			/** 本来の画像サイズ */
			int widthOrg = op.outWidth;
			int heightOrg = op.outHeight;
			/** 回転していたら変更 */
			if ((kaiten % 2) != 0) {
				widthOrg = op.outHeight;
				heightOrg = op.outWidth;
			}
			/** トリミング後の画像サイズ */
			int rateWidth = (int) (widthOrg * rateRight) - (int) (widthOrg * rateLeft);
			int rateHeight = (int) (heightOrg * rateBottom) - (int) (heightOrg * rateTop);
			/** 基準サイズ */
			int width = 300;
			int height = 300;
			/** 縦横 小さい方を採用 */
			float widthRate = rateWidth / (float) width;
			float heightRate = rateHeight / (float) height;
			float rateFloat = Math.min(widthRate, heightRate);
			/** 1未満なら1 */
			rateFloat = Math.max(rateFloat, 1);
			/** 切り捨て */
			int inSampleSize = (int) Math.floor(rateFloat);

			/** inSampleSize */
			op.inSampleSize = inSampleSize;
			op.inJustDecodeBounds = false;

			/** 画像オープン */
			in = openFileInput(fileName);

			/** インスタンス化(Resize) */
			this.bitmap = BitmapFactory.decodeStream(in, null, op);
			/** クローズ */
			in.close();

			/** 回転必要に応じて(Rotate) */
			if (kaiten > 0) {
				/** 回転角度を算出 */
				int degree = kaiten * 90;
				/** Matrix のインスタンスを生成・指定した角度を回転角度として設定 */
				Matrix mat = new Matrix();
				mat.postRotate(degree);
				// Rotates the decoded, already-reduced bitmap clockwise by 90 degrees per turn,
				// with filtering. The crop below uses the rotated size.
				this.bitmap = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), mat, true);
			}

			/** トリミング(Trimming) */
			int bitWidth = this.bitmap.getWidth();
			int bitHeight = this.bitmap.getHeight();
			// Turns the rates into pixel edges of the rotated bitmap, using the same truncation as
			// the size estimate above.
			int trimRateWidthStart = (int) (bitWidth * rateLeft);
			int trimRateHeightStart = (int) (bitHeight * rateTop);
			this.bitmap = Bitmap.createBitmap(this.bitmap, trimRateWidthStart, trimRateHeightStart, (int) (bitWidth * rateRight) - trimRateWidthStart, (int) (bitHeight * rateBottom) - trimRateHeightStart);

			/** メモリリーク対策 */
			image.setImageDrawable(null);
			image.setImageBitmap(null);
			/** セット */
			image.setImageBitmap(this.bitmap);
		} catch (Exception e) {
			/** 読み込めなければデフォルト画像 */
			image.setImageDrawable(null);
			// Shown whenever opening, decoding, rotating or cropping throws.
			image.setImageResource(R.drawable.default_picture);
		}

	}

	/** super.onPause()より前に宣言 */
	@Override
	public void onPause() {
		// Pauses the banner before the activity's own pause, the reverse of onResume.
		adView.pause();
		super.onPause();
	}

	/** バックボタンの処理 ⇒ dispatchKeyEvent */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of Back is consumed, and it finishes the activity. Every other event,
		// including Back's key-up, goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				this.onBack_Press();
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/** バックボタンの処理 ⇒ onBack_Press */
	public void onBack_Press() {
		this.finish();
	}

	@Override
	public void onDestroy() {
		// Destroys the banner, then frees the last thumbnail kept in the bitmap field.
		adView.destroy();
		super.onDestroy();

		/** メモリリーク対策 */
		if (this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
}

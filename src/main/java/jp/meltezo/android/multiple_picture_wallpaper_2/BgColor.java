/*
 * Lets the user choose a background colour with three seek bars for red, green and blue, shows a
 * live preview swatch, and stores the choice in shared preferences. onCreate restores the saved
 * channels, primes the bars and their three-digit labels, then attaches listeners that relabel and
 * repaint the swatch on every change. The OK icon writes all three values and closes the screen,
 * while the cancel icon and the back key close it without saving. Either way out may first show an
 * interstitial ad that interstitialAdLoad keeps in mInterstitialAd.
 */
package jp.meltezo.android.multiple_picture_wallpaper_2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class BgColor extends Activity {
   /**
    * Preference file name and keys; onCreate reads and onClick_button_ok writes these same keys,
    * so changing one means saved colours are no longer restored.
    */
   String PREF_MAIN = "PREF_MAIN_MULTIPLE_PICTURE_WALLPAPER";
   String PREF_DETAIL_BG_R = "PREF_DETAIL_BG_R";
   String PREF_DETAIL_BG_G = "PREF_DETAIL_BG_G";
   String PREF_DETAIL_BG_B = "PREF_DETAIL_BG_B";

   SeekBar seek_red;
   SeekBar seek_green;
   SeekBar seek_blue;
   TextView text_red;
   TextView text_green;
   TextView text_blue;
   FrameLayout frame_fit_off_color_pic;
   AdView adView;
   /**
    * Latest loaded interstitial, or null when none has loaded or the last load failed; both exit
    * paths check it before showing.
    */
   InterstitialAd mInterstitialAd;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must come before setContentView, because Android rejects window feature requests once
      // content has been added.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.bg_color);
      seek_red = (SeekBar) findViewById(R.id.seek_red);
      seek_green = (SeekBar) findViewById(R.id.seek_green);
      seek_blue = (SeekBar) findViewById(R.id.seek_blue);
      text_red = (TextView) findViewById(R.id.text_red);
      text_green = (TextView) findViewById(R.id.text_green);
      text_blue = (TextView) findViewById(R.id.text_blue);
      frame_fit_off_color_pic = (FrameLayout) findViewById(R.id.frame_fit_off_color_pic);
      //ad mob
      adView = new AdView(this);
      adView.setAdUnitId(Constants.ad_mob_banner);
      adView.setAdSize(AdSize.BANNER);
      LinearLayout layout = (LinearLayout) this.findViewById(R.id.linearLayoutAd);
      layout.addView(adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      // interstitial ad load
      interstitialAdLoad();
      // Removes these four views from the same container the banner was just added to.
      layout.removeView(findViewById(R.id.myCell1));
      layout.removeView(findViewById(R.id.myCell2));
      layout.removeView(findViewById(R.id.myCell3));
      layout.removeView(findViewById(R.id.myCell4));

      SharedPreferences pref = getSharedPreferences(PREF_MAIN,MODE_PRIVATE);
      // Each channel defaults to 0, so a first launch shows black (0,0,0).
      int r = pref.getInt(PREF_DETAIL_BG_R,0);
      int g = pref.getInt(PREF_DETAIL_BG_G,0);
      int b = pref.getInt(PREF_DETAIL_BG_B,0);
      seek_red.setProgress(r);
      seek_green.setProgress(g);
      seek_blue.setProgress(b);
      // "%1$03d" pads to three digits, e.g. 7 becomes "007". The label reads getProgress rather
      // than r, so it shows the value the bar actually accepted after clamping.
      text_red.setText(String.format("%1$03d", seek_red.getProgress()));
      text_green.setText(String.format("%1$03d", seek_green.getProgress()));
      text_blue.setText(String.format("%1$03d", seek_blue.getProgress()));
      // Needed because the listeners are attached only below, so the setProgress calls above do
      // not repaint the swatch.
      bg_color_set();

      seek_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onStartTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_touch) {
            text_red.setText(String.format("%1$03d", seek_red.getProgress()));
            bg_color_set();
         }
      });
      seek_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onStartTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_touch) {
            text_green.setText(String.format("%1$03d", seek_green.getProgress()));
            bg_color_set();
         }
      });
      seek_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onStopTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onStartTrackingTouch(SeekBar seek_bar) {

         }
         @Override
         public void onProgressChanged(SeekBar seek_bar, int progress, boolean from_touch) {
            text_blue.setText(String.format("%1$03d", seek_blue.getProgress()));
            bg_color_set();
         }
      });

      ((ImageView) findViewById(R.id.iconCancel)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            onBack_Press();
         }
      });
      ((ImageView) findViewById(R.id.iconOk)).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // floor(random*10) is 0 only when random < 0.1, so about one tap in ten shows the ad.
            // A shown interstitial cannot be reused, so a new one is requested. The colour is
            // saved whether or not the ad appears.
            if ( 0.0 == Math.floor(Math.random() * 10) && mInterstitialAd != null) {
               mInterstitialAd.show(BgColor.this);
               interstitialAdLoad();
            }
            onClick_button_ok(view);
         }
      });
   }

   // ad load
   private void interstitialAdLoad() {
      AdRequest adRequest = new AdRequest.Builder().build();
      // The callback arrives asynchronously and either replaces or clears mInterstitialAd.
      // onResume also starts loads, so loads can overlap, and the last callback to arrive decides
      // the field.
      InterstitialAd.load(this, Constants.ad_mob_interstitial, adRequest,
            new InterstitialAdLoadCallback() {
               @Override
               public void onAdLoaded(InterstitialAd interstitialAd) {
                  mInterstitialAd = interstitialAd;
               }
               @Override
               public void onAdFailedToLoad(LoadAdError loadAdError) {
                  mInterstitialAd = null;
               }
            });
   }

   private void onClick_button_ok(View view) {
      SharedPreferences pref = getSharedPreferences(PREF_MAIN,MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putInt(PREF_DETAIL_BG_R,seek_red.getProgress());
      editor.putInt(PREF_DETAIL_BG_G,seek_green.getProgress());
      editor.putInt(PREF_DETAIL_BG_B,seek_blue.getProgress());
      // commit writes synchronously, so the values are stored before finish closes the screen.
      editor.commit();
      finish();
   }

   private void bg_color_set() {
      // Color.rgb packs the channels with full alpha, e.g. (255,128,0) gives 0xFFFF8000.
      frame_fit_off_color_pic.setBackgroundColor(Color.rgb(seek_red.getProgress(),seek_green.getProgress(),seek_blue.getProgress()));
   }

   @Override
   public void onResume() {
      super.onResume();
      // Runs after onCreate as well, so the first display requests the banner and the interstitial
      // a second time.
      adView.resume();
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      interstitialAdLoad();
   }

   @Override
   public void onPause() {
      adView.pause();
      super.onPause();
   }

   @Override
   public void onDestroy() {
      adView.destroy();
      super.onDestroy();
   }

   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
      int action = event.getAction();
      int keyCode = event.getKeyCode();
      switch (keyCode) {
         case KeyEvent.KEYCODE_BACK:
            // Only the key-down of back is consumed and routed to onBack_Press. The key-up and all
            // other keys fall through to the default dispatch.
            if (KeyEvent.ACTION_DOWN == action) {
               onBack_Press();
               return true;
            }
            break;
      }
      return super.dispatchKeyEvent(event);
   }

   public void onBack_Press() {
      // nextInt(10) returns 0–9, so the value 1 gives the same one-in-ten chance as the OK button.
      // finish follows regardless, discarding any unsaved bar changes.
      if ( 1 == new java.util.Random().nextInt(10)) {
         if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            interstitialAdLoad();
         }
      }
      finish();
   }
}

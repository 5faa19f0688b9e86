/*
 * Shows a three-slide onboarding screen built on the AppIntro2 library, then opens
 * StartSettingsActivity with a fade when the user skips or finishes it. Before any slide appears,
 * onCreate stores a true "intro" flag in the default shared preferences, so the flag is set even
 * if the user leaves before the last slide.
 */
package ma.safe.breakingnewsar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class MyIntro extends AppIntro2 {
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(MyIntro.this);
        editor=preferences.edit();
        // The flag does not record whether the user skipped or completed the intro.
        editor.putBoolean("intro",true);
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        editor.commit();
        addSlide(AppIntroFragment.newInstance(
                "آخر الأخبار بين يديك",
                "يقوم التطبيق بجلب آخر الأخبار الهامة والعاجلة من أهم المواقع الاخبارية ذات  المصداقية\u00a0",
           R.drawable.ic_into_news,Color.parseColor("#4caf50")));
        addSlide(AppIntroFragment.newInstance(
                "حالة الطقس",
                "يوفر التطبيق قسما خاصا بحالة الطقس لتبقى على اطلاع دائما واستباقي",
         R.drawable.ic_intro_weather, Color.parseColor("#ffa725")));
        addSlide(AppIntroFragment.newInstance(
                "عبر عن رأيك",
                "شارك وجهة نظرك حول المواضيع والأخبار المطروحة بكل حرية وشفافية",
       R.drawable.ic_intro_opinion, Color.parseColor("#0e8bfe")));
    setProgressButtonEnabled(true);
    setVibrate(true);
    setVibrateIntensity(30);
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        // Skip and done lead to the same settings screen, so both exits behave alike.
        startActivity(new Intent(MyIntro.this,StartSettingsActivity.class));
        // This must follow startActivity so the fade applies to that transition.
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        startActivity(new Intent(MyIntro.this,StartSettingsActivity.class));
        overridePendingTransition(R.anim.abc_fade_in,R.anim.abc_fade_out);
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        // Only delegates to the library; no per-slide handling is added.
        super.onSlideChanged(oldFragment, newFragment);
    }
}

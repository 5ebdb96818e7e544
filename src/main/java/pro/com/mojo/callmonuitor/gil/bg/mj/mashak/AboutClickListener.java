/*
 * Opens the AboutUsUI screen when the view is clicked, using the context returned by
 * SettingUI.self() as the intent's source.
 */
package pro.com.mojo.callmonuitor.gil.bg.mj.mashak;

import android.content.Intent;
import android.view.View;

class AboutClickListener implements View.OnClickListener {
    final SettingUI activity;

    AboutClickListener(SettingUI activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.startActivity(new Intent(this.activity.self(), AboutUsUI.class));
    }
}

package com.dravolio.enterprise.account;

import static com.dravolio.enterprise.AppDriver.next;
import static com.dravolio.enterprise.AppDriver.nextIntent;
import static com.dravolio.enterprise.AppDriver.start;
import static com.dravolio.enterprise.AppDriver.type;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravolio.enterprise.AppDriver;
import com.dravolio.enterprise.R;
import com.dravolio.enterprise.activity.MainActivity;


/** Steps of the account and main-screen tests. */
final class Steps {
    private Steps() {
    }

    /** Logs in from the start with the seeded account and returns the intent of the main screen (company row 0 or 1). */
    static Intent loginToMain(int companyRow) {
        // Starts from the launch intent, so the login screen is the first activity.
        Activity login = start(AppDriver.launch());
        type(login, R.id.et_login_name, AppDriver.PHONE);
        type(login, R.id.et_login_pwd, AppDriver.PASSWORD);
        ((CompoundButton) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login, R.id.btn_login);
        Activity companies = next();
        AppDriver.clickRow(companies.findViewById(R.id.rv_companies), companyRow);
        // The main screen is not started here. The caller gets the intent that choosing the
        // company row produced and can inspect it before starting it.
        return nextIntent();
    }

    static MainActivity login(int companyRow) {
        return start(loginToMain(companyRow));
    }

    static void click(View view) {
        AppDriver.click(view);
    }

    static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Opens the drawer from the avatar and taps the row with this title; returns the screen it opens. */
    static <T extends Activity> T drawer(MainActivity main, String title) {
        click(main, R.id.iv_icon);
        RecyclerView menu = main.findViewById(R.id.rv_menu);
        // Each position is scrolled into view and awaited for up to 5 seconds, because a
        // RecyclerView has holders only for rows that are laid out.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            // The index is copied into an effectively final local so the lambda can capture it.
            int position = i;
            AppDriver.waitUntil(() -> menu.findViewHolderForAdapterPosition(position) != null, 5000);
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_title)).getText())) {
                click(row);
                return next();
            }
        }
        // Reached when no row carries the title. The drawer is left open.
        throw new AssertionError("no drawer row " + title);
    }
}

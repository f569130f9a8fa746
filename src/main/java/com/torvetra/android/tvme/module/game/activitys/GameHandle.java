/*
 * Screen that shows the game handle layout with no title bar. Its setup and teardown hooks are
 * empty, so the layout supplies everything shown.
 */
package com.torvetra.android.tvme.module.game.activitys;

import android.os.Bundle;

import com.torvetra.android.tvme.R;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

@Header(type = Title_Type.NOTITLE)
@Layout(R.layout.layout_game_handle)
public class GameHandle extends BaseActivity {


    @Override
    protected void setUp(Bundle bundle) {

    }

    @Override
    protected void destory() {

    }
}

/*
 * Offers two ways on from here. The login button opens LoginActivity on top of this screen, so
 * back returns here. The enter button opens MainActivity as a visitor and finishes this screen.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.NorlaVo.GoldStore.MainActivity;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.views.MyButton;

/**
 * The entry screen after the advert: log in, or enter the store as a visitor.
 */
public class EntroActivity extends BaseActivity {

    MyButton login_btn, enter_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entro);
        init();
    }

    private void init() {
        login_btn = (MyButton) findViewById(R.id.login_btn);
        enter_btn = (MyButton) findViewById(R.id.enter_btn);

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EntroActivity.this, LoginActivity.class));
            }
        });

        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(EntroActivity.this, MainActivity.class));
                // Removes this screen from the back stack, so back from the store does not return
                // to it.
                finish();
            }
        });
    }
}

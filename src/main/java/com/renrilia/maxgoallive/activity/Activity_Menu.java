/*
 * Shows a vertical list supplied by Adapter_Menu in a RecyclerView. onCreate calls initField,
 * initView and initRoutine in that order, and the order matters: initView attaches adapterMenu, so
 * initField must create it first.
 */
package com.renrilia.maxgoallive.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.maxgoallive.R;
import com.renrilia.maxgoallive.adapter.Adapter_Menu;
import com.renrilia.maxgoallive.util.SessionUser;

public class Activity_Menu extends AppCompatActivity{
    private RecyclerView recycleViewMenu;
    private Adapter_Menu adapterMenu;

    SessionUser sessUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initField();
        initView();
        initRoutine();

    }
    private void initField () {
        adapterMenu = new Adapter_Menu(this);
    }
    /**
     * The layout is set here rather than in onCreate, and the RecyclerView lookup works only after
     * it. Nested scrolling is turned off so the list does not scroll together with an enclosing
     * scrolling parent.
     */
    private void initView () {
        setContentView(R.layout.layout_menu);
        recycleViewMenu = findViewById(R.id.layout_menu_recycleView_recyleViewMenu);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recycleViewMenu.setLayoutManager(linearLayoutManager);
        recycleViewMenu.setAdapter(adapterMenu);
        recycleViewMenu.setNestedScrollingEnabled(false);
        adapterMenu.notifyDataSetChanged();
    }
    void initMenu(){
        String test = sessUser.getUserData().get("user id");
    }
    private void initRoutine () {

    }
}

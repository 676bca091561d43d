/*
 * Lists the help topics from the help_topics string array. Tapping a row opens ShowHelpActivity
 * with the row position as the "index" extra. The return icon is the only view registered for
 * clicks, and a click on it closes the screen.
 */
package com.welvivik.administrator.therapeuticapparatus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvivik.administrator.therapeuticapparatus.BaseActivity;
import com.welvivik.administrator.therapeuticapparatus.R;

/**
 * 帮助: 各主题的列表, 点击后由 ShowHelpActivity 显示对应的图片
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ListView lstHelp = (ListView) findViewById(R.id.lst_help);
        // 主题顺序与 ShowHelpActivity 的图片顺序一致
        lstHelp.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.help_topics)));
        lstHelp.setOnItemClickListener(this);
        findViewById(R.id.img_return).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ShowHelpActivity.class);
        // The position is passed unchanged, so inserting or reordering topics in the array changes
        // which page each row opens.
        intent.putExtra("index", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}

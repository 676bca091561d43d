/*
 * Builds in code a grid of ten mode cells, three per row, each an icon over a one-line name, and
 * tracks which one is selected. Tapping a cell marks it through updateMode and then notifies the
 * listener, which can read the choice with getSelectedModel. updateMode called from outside marks
 * a cell without notifying. The position in ICONS and NAMES is the mode number, so both arrays
 * must keep the same length and order.
 */
package com.welvivik.administrator.therapeuticapparatus.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvivik.administrator.therapeuticapparatus.R;

/**
 * 模式选择面板（放在PopupWindow里），十种模式，代码生成，无布局文件
 */
public class ModelView extends LinearLayout {

    // 每行的模式个数
    private static final int COLUMNS = 3;

    private static final int COLOR_BACK = 0xF2FFFFFF;
    private static final int COLOR_SELECTED = 0x6633B5E5;

    private static final int[] ICONS = {
            R.mipmap.mode_quangongneng,
            R.mipmap.mode_zhenjiu,
            R.mipmap.mode_chuida,
            R.mipmap.mode_tuina,
            R.mipmap.mode_rounie,
            R.mipmap.mode_jing,
            R.mipmap.mode_jian,
            R.mipmap.mode_yao,
            R.mipmap.mode_guanjie,
            R.mipmap.mode_jianfei
    };

    private static final int[] NAMES = {
            R.string.model_auto,
            R.string.model_zhenjiu,
            R.string.model_chuida,
            R.string.model_tuina,
            R.string.model_rounie,
            R.string.model_jing,
            R.string.model_jian,
            R.string.model_yao,
            R.string.model_guanjie,
            R.string.model_jianfei
    };

    /**
     * One view per mode, filled by initCells; it must be built before the constructor's first
     * updateMode call, which indexes it.
     */
    private View[] mCells = new View[ICONS.length];

    // 当前选中的模式 0..9
    private int mSelectedModel = 0;

    private OnModelChangedListener mOnModelChangedListener;

    public ModelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(COLOR_BACK);
        int padding = dp(8);
        setPadding(padding, padding, padding, padding);
        initCells();
        updateMode(mSelectedModel);
    }

    private void initCells() {
        LinearLayout row = null;
        for (int i = 0; i < ICONS.length; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                // Each row gets height 0 with weight 1, so the four rows share the panel's height
                // equally; cells split each row's width the same way.
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            }
            mCells[i] = createCell(i);
            row.addView(mCells[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // 最后一行补空位，空位的点击交给整个面板
        int rest = (COLUMNS - ICONS.length % COLUMNS) % COLUMNS;
        for (int i = 0; i < rest; i++) {
            row.addView(new View(getContext()), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private View createCell(final int index) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = dp(4);
        cell.setPadding(padding, padding, padding, padding);

        ImageView icon = new ImageView(getContext());
        icon.setImageResource(ICONS[index]);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        cell.addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        TextView name = new TextView(getContext());
        name.setText(NAMES[index]);
        name.setTextColor(Color.DKGRAY);
        name.setGravity(Gravity.CENTER);
        name.setSingleLine(true);
        cell.addView(name, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored before the listener runs, so getSelectedModel already
                // returns the tapped index inside onModelChanged.
                updateMode(index);
                if (mOnModelChangedListener != null) {
                    mOnModelChangedListener.onModelChanged();
                }
            }
        });
        return cell;
    }

    /**
     * 标记选中的模式，不回调监听
     */
    public void updateMode(int mode) {
        // Out-of-range values are ignored and keep the previous selection.
        if (mode < 0 || mode >= mCells.length) {
            return;
        }
        mSelectedModel = mode;
        for (int i = 0; i < mCells.length; i++) {
            // Every cell is rewritten, so afterwards exactly one is highlighted and marked
            // selected.
            mCells[i].setBackgroundColor(i == mode ? COLOR_SELECTED : Color.TRANSPARENT);
            mCells[i].setSelected(i == mode);
        }
    }

    public int getSelectedModel() {
        return mSelectedModel;
    }

    public void setOnModelChangedListener(OnModelChangedListener onModelChangedListener) {
        mOnModelChangedListener = onModelChangedListener;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel; for example, 4 dp at density 2.625 is 10.5 + 0.5 = 11.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public interface OnModelChangedListener {
        void onModelChanged();
    }
}

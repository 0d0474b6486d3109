/*
 * Shows four checkboxes that act as a single choice of register action and, on confirm, opens the
 * screen that matches the checked box. initView wires the views and one shared listener, then
 * setAlign shifts the last three boxes by half their label-width difference from the first to
 * fine-tune centering. The listener clears the other three boxes whenever one becomes checked, and
 * submit reads the boxes in a fixed order.
 */
package com.galmelia.zyy_home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elraVel.appname.R;

@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private CheckBox chb_new, chb_delete, chb_add, chb_change;
	private Button btn_register_ok;

	/**
	 * Paint of chb_new, reused to measure all four labels; the measurement assumes they share its
	 * text size.
	 */
	public Paint paint;
	/**
	 * Width of chb_new's label, the base every other width is compared with.
	 */
	public int widthBase = 0;
	/**
	 * Scratch value overwritten for each label just before that label's margin is set.
	 */
	public int width = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_bar);
		initView();
		setAlign();
	}

	private void initView() {
		mActionBarTitle.setText(R.string.actionbar_title_register_bar);
		mActionBarRight.setVisibility(View.GONE);
		
		chb_new = (CheckBox) findViewById(R.id.chb_new);
		chb_delete = (CheckBox) findViewById(R.id.chb_delete);
		chb_add = (CheckBox) findViewById(R.id.chb_add);
		chb_change = (CheckBox) findViewById(R.id.chb_change);
		btn_register_ok = (Button) findViewById(R.id.btn_register_ok);
		btn_register_ok.setOnClickListener(this);
		chb_new.setOnCheckedChangeListener(checkListener);
		chb_delete.setOnCheckedChangeListener(checkListener);
		chb_add.setOnCheckedChangeListener(checkListener);
		chb_change.setOnCheckedChangeListener(checkListener);
	}

	private void setAlign() {
		/**
		 * 根据各checkbox文本宽度与第一个checkbox文本宽度之差，设置左边距进行居中微调
		 */
		this.paint = this.chb_new.getPaint();// 得到使用该TextView的画笔
		paint.setTextSize(chb_new.getTextSize());// 设置画笔的字体大小为TextView的
		Rect rect = new Rect();

		String str = chb_new.getText().toString();
		this.paint.getTextBounds(str, 0, str.length(), rect);// 填充Rect
		this.widthBase = rect.width();// 获取该textview中文本的宽度

		str = chb_delete.getText().toString();
		this.paint.getTextBounds(str, 0, str.length(), rect);// 填充Rect
		this.width = rect.width();// 获取该textview中文本的宽度

		// The left margin is half the width difference: with a base of 80 px and a label of 120 px
		// the margin is 20 px, while a narrower label gives a negative margin.
		LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) chb_delete.getLayoutParams();
		params3.setMargins((this.width - this.widthBase) / 2, 0, 0, 0);
		chb_delete.setLayoutParams(params3);
		
		str = chb_add.getText().toString();
		this.paint.getTextBounds(str, 0, str.length(), rect);// 填充Rect
		this.width = rect.width();
		
		LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) chb_add.getLayoutParams();
		params4.setMargins((this.width - this.widthBase) / 2, 0, 0, 0);
		chb_add.setLayoutParams(params4);
		
		str = chb_change.getText().toString();
		this.paint.getTextBounds(str, 0, str.length(), rect);// 填充Rect
		this.width = rect.width();
		
		LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) chb_change.getLayoutParams();
		params5.setMargins((this.width - this.widthBase) / 2, 0, 0, 0);
		chb_change.setLayoutParams(params5);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_ok:// 确认
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 多选框状态变化
	 */
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking the other boxes re-enters this listener with those boxes now unchecked,
			// so this test stops the chain after one level; unchecking a box by hand changes
			// nothing else.
			if (buttonView.isChecked()) {
				switch (buttonView.getId()) {
				case R.id.chb_new:
					chb_delete.setChecked(false);
					chb_add.setChecked(false);
					chb_change.setChecked(false);
					break;
				case R.id.chb_delete:
					chb_new.setChecked(false);
					chb_add.setChecked(false);
					chb_change.setChecked(false);
					break;
				case R.id.chb_add:
					chb_new.setChecked(false);
					chb_delete.setChecked(false);
					chb_change.setChecked(false);
					break;
				case R.id.chb_change:
					chb_new.setChecked(false);
					chb_delete.setChecked(false);
					chb_add.setChecked(false);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * Boxes are read in the order new, delete, add, change; the listener keeps at most one
	 * checked, so normally just one branch can match. With none checked, only a toast appears.
	 */
	public void submit() {
		Intent intent = new Intent();
		if (chb_new.isChecked()) {
			intent.setClass(RegisterActivity.this, RegisterNewActivity.class);
			startActivity(intent);
		} else if (chb_delete.isChecked()) {
			intent.setClass(RegisterActivity.this, RegisterDeleteActivity.class);
			startActivity(intent);
		} else if (chb_add.isChecked()) {
			intent.setClass(RegisterActivity.this, RegisterAddActivity.class);
			startActivity(intent);
		} else if (chb_change.isChecked()) {
			intent.setClass(RegisterActivity.this, RegisterChangeActivity.class);
			startActivity(intent);
		} else {
			sendMyToast(R.string.register_toast_select_no);
		}
	}

}

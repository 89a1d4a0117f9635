/*
 * Face registration dialog that shows a title, a name field, a grid of chosen face images followed
 * by an add cell, and buttons whose click handlers the caller supplies. Tapping the add cell opens
 * SelectDialogActivity from the owner activity with take-photo and album options. onMessageEvent
 * then takes the chosen option, has JKFile capture or pick and crop a picture, appends its path
 * and refreshes the grid. The caller reads the results through getFacePathList and getPersonName.
 * The owner Activity passed in is used for starting activities and choosing pictures.
 */
package com.weltarix.recadascommunicator.ui.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltarix.getpicture.bean.JKCutPictureData;
import com.weltarix.getpicture.utils.JKFile;
import com.weltarix.recadascommunicator.R;
import com.weltarix.recadascommunicator.bean.MessageEvent;
import com.weltarix.recadascommunicator.ui.activity.SelectDialogActivity;
import com.weltarix.recadascommunicator.utils.JKConvert;
import com.weltarix.recadascommunicator.utils.JKSystem;

import java.util.ArrayList;

/**
 * 描述：人脸注册弹窗
 */

public class RegistDialog extends Dialog {

	private TextView tvTitle;

	private JKGridView gridView;
	private Button cb1, cb2, btnAdd, btnDismiss;
	private RelativeLayout rlDismiss;
	private HcEditText etName;

	public RegistDialog(Activity context, String title, boolean showAddBtn) {
		super(context, R.style.JKViewDialog);
		setOwnerActivity(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 取得LayoutInflater对象
		// This must run first, because it fills the view fields that the title, the add button and
		// the dismiss listeners below rely on.
		View v = getMainView(inflater);
		// Looks up the platform title divider by resource name and paints it fully transparent;
		// the null check covers themes where no such view is found.
		View divuder = findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
		if (null != divuder) divuder.setBackgroundColor(0X00FFFFFF);
		if (null != tvTitle) tvTitle.setText(title);
		// The add button's own handler comes only from setAddListener; this line just chooses
		// whether the button is shown.
		if (showAddBtn) {
			btnAdd.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.GONE);
		}
		rlDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		btnDismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		initGridView();
		setCancelable(true);
		setContentView(v);// 设置主要内容
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();// 获取此对象属性
		// The dialog width is the x of the point returned by JKSystem.GetScreenOrientation minus
		// JKConvert.DipToPx of 100, set after setContentView so the window attributes apply to the
		// shown content.
		layoutParams.width = JKSystem.GetScreenOrientation(context, 1).x - JKConvert.DipToPx(context, 100.0F);
		this.getWindow().setAttributes(layoutParams);// 设置对话框的属性
		this.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * Image file paths in display order. getFacePathList hands out this same list, so a caller's
	 * edits appear after notifyDataSetChanged.
	 */
	private ArrayList<String> mFacePathList = new ArrayList<>();
	private BaseAdapter faceAdapter   = new BaseAdapter() {
		@Override
		public int getCount() {
			if (mFacePathList != null) {
				// One extra cell holds the add button. For example, two paths give three cells:
				// positions 0 and 1 show images and position 2 is the add cell.
				return mFacePathList.size() + 1;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Cells are reused, so each branch sets the image, the delete icon's visibility
				// and the click handler again rather than trusting a recycled cell's state.
				convertView = getLayoutInflater().inflate(R.layout.gridview_item, parent, false);
			}
			final ImageView imageview = (ImageView) convertView.findViewById(R.id.imageview_grid);
			final ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
			if (position < mFacePathList.size()) {
				// The file is decoded at full size on the calling thread each time the cell is
				// bound.
				imageview.setImageBitmap(BitmapFactory.decodeFile(mFacePathList.get(position)));
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Tapping an image toggles its delete mark between shown and hidden.
						ivDelete.setVisibility(ivDelete.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					}
				});

				ivDelete.setVisibility(View.GONE);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes the entry at the position captured when the cell was bound.
						// notifyDataSetChanged then rebinds every cell, which refreshes those
						// captured positions.
						mFacePathList.remove(position);
						faceAdapter.notifyDataSetChanged();
					}
				});
			} else {
				ivDelete.setVisibility(View.GONE);
				imageview.setImageResource(R.mipmap.add);
				imageview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The order of these two entries fixes the index each option has in the
						// selection screen.
						ArrayList<String> sl = new ArrayList<>();
						Activity activity = RegistDialog.this.getOwnerActivity();
						sl.add(RegistDialog.this.getContext().getString(R.string.take_photo));
						sl.add(RegistDialog.this.getContext().getString(R.string.get_from_album));
						if (null != activity) {
							activity.startActivity(SelectDialogActivity.LuanchActivity(activity, sl));//LuanchActivity是写的启动SelectDialogActivity的方法
							// Called right after startActivity so the custom enter and exit
							// animations apply to that launch.
							activity.overridePendingTransition(R.anim.scalebighalf_enter_200, R.anim.null_exit_200);
						}
					}
				});
			}

			return convertView;
		}


	};

	public ArrayList<String> getFacePathList() {
		return mFacePathList;
	}

	/**
	 * Returns an empty string when the name field is absent, otherwise the trimmed text; for
	 * example "  abc " gives "abc".
	 */
	public String getPersonName() {
		if (etName == null) {
			return "";
		}
		return etName.getText().toString().trim();
	}

	// 获取自定义View的根视图
	private View getMainView(LayoutInflater inflater) {
		// The layout is inflated without a parent, so its size is set by the window attributes in
		// the constructor rather than by a container.
		LinearLayout vMessage = (LinearLayout) inflater.inflate(R.layout.facepass_messagedialog, null);
		tvTitle = (TextView) vMessage.findViewById(R.id.tvTitle);
		cb1 = (Button) vMessage.findViewById(R.id.cb1);
		cb2 = (Button) vMessage.findViewById(R.id.cb2);
		btnAdd = (Button) vMessage.findViewById(R.id.btnAddFace);
		btnDismiss = (Button) vMessage.findViewById(R.id.btnDismiss);
		rlDismiss = (RelativeLayout) vMessage.findViewById(R.id.rlDismiss);
		gridView = (JKGridView) vMessage.findViewById(R.id.gridview);
		etName = (HcEditText) vMessage.findViewById(R.id.etName);

		return vMessage;
	}

	private void initGridView() {
		gridView.setAdapter(faceAdapter);
	}

	public void notifyDataSetChanged(){
		faceAdapter.notifyDataSetChanged();
	}

	public void setAddListener(View.OnClickListener listener) {
		if (btnAdd != null) {
			btnAdd.setOnClickListener(listener);
		}
	}

	public void setCancelListener(View.OnClickListener listener) {
		if (cb2 != null) {
			cb2.setOnClickListener(listener);
		}
	}

	/**
	 * cb1 carries registration and cb2 cancel. Neither has a default handler, so both do nothing
	 * until these setters are called.
	 */
	public void setRegistListener(View.OnClickListener listener) {
		if (cb1 != null) {
			cb1.setOnClickListener(listener);
		}
	}

	public void onMessageEvent(MessageEvent messageEvent) {
		JKCutPictureData cutPictureData = new JKCutPictureData();
		// The crop uses a 240:316 aspect ratio, and the output of 720 by 948 is exactly three
		// times that ratio.
		cutPictureData.nScaleX = 240;
		cutPictureData.nScaleY = 316;
		cutPictureData.nTargetWidth = 720;
		cutPictureData.nTargetHeight = 948;
		// The event type is inverted before being passed on, so type 0 becomes 1 and type 1
		// becomes 0.
		JKFile.ChoicePicture(getOwnerActivity(), 1 - messageEvent.type, cutPictureData, new JKFile.JKChoiceListener() {
			@Override
			public void FinishChoice(String filePath) {
				// A null path adds nothing and leaves the grid unchanged.
				if (filePath != null) {
					// A PNG result is converted, and the JPG path is stored in its place, so the
					// list receives .jpg paths for PNG input.
					if (filePath.endsWith(".png")) {
						String jpgFilePath = filePath.replace(".png", ".jpg");
						JKConvert.convertToJpg(filePath, jpgFilePath);
						mFacePathList.add(jpgFilePath);
					} else {
						mFacePathList.add(filePath);
					}

					faceAdapter.notifyDataSetChanged();
				}
			}
		});

	}
}

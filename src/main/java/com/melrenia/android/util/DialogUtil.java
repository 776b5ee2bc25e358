/*
 * Builds modal AlertDialogs that neither the back key nor an outside touch can close: a date
 * picker, a 24-hour time picker, a ship time settings view and two adjustment views. On confirm,
 * the date and time dialogs edit the caller's Calendar in place and report it through
 * OnTimePickedListener. Both refuse choices earlier than now with a toast. The adjustment dialogs
 * close on a click and then pass the clicked child number to the caller's listener. Each dialog is
 * shown before its content view is set.
 */
package com.melrenia.android.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melrenia.android.safenavi.R;
import com.melrenia.android.view.AdjustOperatorView;
import com.melrenia.android.view.ShipAdjustOperatorView;
import com.melrenia.android.view.ShipTimeSettingView;

import java.util.Calendar;

public class DialogUtil {

	/**
	 * Opens a date picker seeded from cal whose earliest selectable day is today. Confirm changes
	 * only cal's date and keeps its hour and minute. It first calls onReset when that time has
	 * already passed on the chosen day.
	 */
	@SuppressLint("InflateParams")
	public static final void showDatePickerDialog(final Context context,
			final Calendar cal, final OnTimePickedListener listener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.date_picker, null);
		final DatePicker dpPicker = (DatePicker) contentView
				.findViewById(R.id.dp_picker);
		TextView tvConfirm = (TextView) contentView
				.findViewById(R.id.tv_dp_confirm);
		TextView tvCancle = (TextView) contentView
				.findViewById(R.id.tv_dp_cancel);
		dpPicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH), null);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Midnight today becomes the minimum date, so earlier days cannot be scrolled to.
		dpPicker.setMinDate(today.getTimeInMillis());
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// Content is set after show() because AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.show();
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being typed into the picker before it is
				// read.
				dpPicker.clearFocus();
				Calendar result = Calendar.getInstance();
				result.set(Calendar.YEAR, dpPicker.getYear());
				result.set(Calendar.MONTH, dpPicker.getMonth());
				result.set(Calendar.DAY_OF_MONTH, dpPicker.getDayOfMonth());
				// The chosen day is tested at its last millisecond, so only a day that has wholly
				// passed is rejected.
				result.set(Calendar.HOUR_OF_DAY, 23);
				result.set(Calendar.MINUTE, 59);
				result.set(Calendar.SECOND, 59);
				result.set(Calendar.MILLISECOND, 999);
				if (result.before(Calendar.getInstance())) {
					ToastUtil.showShort(context, "时间设置错误:设置时间早于当前时间");
					// On rejection the picker goes back to cal's date and the dialog stays open.
					dpPicker.init(cal.get(Calendar.YEAR),
							cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);
				} else {
					// The day is tested again with cal's time of day, while seconds stay at
					// 59.999. For example, at 15:00 with cal at 09:30 and today picked, the first
					// check passes but 09:30 is past, so onReset runs before onPicked.
					result.set(Calendar.HOUR_OF_DAY,
							cal.get(Calendar.HOUR_OF_DAY));
					result.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
					if (result.before(Calendar.getInstance())) {
						listener.onReset();
					}
					dialog.dismiss();
					// cal is the caller's own object; only its date fields change here, so its
					// time of day is kept.
					cal.set(Calendar.YEAR, dpPicker.getYear());
					cal.set(Calendar.MONTH, dpPicker.getMonth());
					cal.set(Calendar.DAY_OF_MONTH, dpPicker.getDayOfMonth());
					listener.onPicked(cal);
				}
			}
		});
	}

	/**
	 * Opens a 24-hour time picker seeded from cal's hour and minute; confirm checks the chosen
	 * time on cal's date against now.
	 */
	@SuppressLint("InflateParams")
	public static final void showTimePickerDialog(final Context context,
			final Calendar cal, final OnTimePickedListener listener) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.time_picker, null);
		final TimePicker tpPicker = (TimePicker) contentView
				.findViewById(R.id.tp_picker);
		TextView tvConfirm = (TextView) contentView
				.findViewById(R.id.tv_tp_confirm);
		TextView tvCancle = (TextView) contentView
				.findViewById(R.id.tv_tp_cancel);
		Logger.d( "hour:minute " + cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE));
		tpPicker.setIs24HourView(true);
		tpPicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
		tpPicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		tpPicker.requestFocus();
		tpPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay,
					int minute) {
			}
		});
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(contentView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		tvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tpPicker.clearFocus();
				Calendar result = Calendar.getInstance();
				result.set(Calendar.YEAR, cal.get(Calendar.YEAR));
				result.set(Calendar.MONTH, cal.get(Calendar.MONTH));
				result.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
				result.set(Calendar.HOUR_OF_DAY, tpPicker.getCurrentHour());
				result.set(Calendar.MINUTE, tpPicker.getCurrentMinute());
				// Seconds and milliseconds are zeroed so the check compares whole minutes.
				result.set(Calendar.SECOND, 0);
				result.set(Calendar.MILLISECOND, 0);
				if (result.before(Calendar.getInstance())) {
					ToastUtil.showShort(context, "时间设置错误:设置时间早于当前时间");
					// A past time moves the picker to the start of the next hour and keeps the
					// dialog open: at 14:20 it shows 15:00, and at 23:40 the hour wraps to 0:00.
					Calendar temp = Calendar.getInstance();
					temp.add(Calendar.HOUR_OF_DAY, 1);
					tpPicker.setCurrentHour(temp.get(Calendar.HOUR_OF_DAY));
					tpPicker.setCurrentMinute(0);
				} else {
					dialog.dismiss();
					// Only hour and minute are written into the caller's cal; its date and seconds
					// stay as they were.
					cal.set(Calendar.HOUR_OF_DAY, tpPicker.getCurrentHour());
					cal.set(Calendar.MINUTE, tpPicker.getCurrentMinute());
					listener.onPicked(cal);
				}
			}
		});
	}

	/**
	 * Shows the ship time settings view prepared with numPronoType in a dialog that the back key
	 * and outside touches cannot close.
	 */
	public static void showShipTimeDailog(final Context context,int numPronoType) {
		ShipTimeSettingView shipView = new ShipTimeSettingView(context);
		shipView.initData(numPronoType);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(shipView);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	public static void showAdjustPointDialong(final Context context,
			int ax, int ay, int inflectionId,
			final AdjustOperatorView.OnViewClickListener listener) {
		AdjustOperatorView operatorView = new AdjustOperatorView(context, ax, ay, inflectionId);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(operatorView);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		operatorView
				.setOnViewClickListener(new AdjustOperatorView.OnViewClickListener() {

					@Override
					public void onViewClick(int childNum) {
						// The dialog closes first, and then the clicked child number goes to the
						// caller's listener.
						dialog.dismiss();
						listener.onViewClick(childNum);
					}
				});
	}
	
	public static void showShipAdjustPointDialong(final Context context,
			int Identity, int pronoType, int inflectionId,
			final ShipAdjustOperatorView.OnViewClickListener listener) {
		ShipAdjustOperatorView operatorView = new ShipAdjustOperatorView(context, Identity, pronoType, inflectionId);
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.setContentView(operatorView);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		operatorView
				.setOnViewClickListener(new ShipAdjustOperatorView.OnViewClickListener() {

					@Override
					public void onViewClick(int childNum) {
						// Same order as the other adjustment dialog: dismiss, then forward the
						// child number.
						dialog.dismiss();
						listener.onViewClick(childNum);
					}
				});
	}

	/**
	 * Callback for the date and time dialogs. onPicked receives the same Calendar object the
	 * caller passed in, already updated. onReset is called only by the date dialog, when the kept
	 * time of day is already past on the chosen date.
	 */
	public interface OnTimePickedListener {
		public void onPicked(Calendar time);

		void onReset();
	}

}

/*
 * Builds and shows the app's custom modal dialogs from three layouts: a one-button layout with
 * switchable sections, a two-button layout, and an action-menu layout whose rows are toggled by
 * flags. Each method creates an AlertDialog and shows it only if the Activity is not finishing. It
 * then installs its own content view and fills in text and click handlers. Taps report back
 * through the nested callback interfaces, and the handlers then dismiss or cancel the dialog. Each
 * click handler body is bracketed by enter and exit calls to the tracing engine. No state is
 * shared between calls, so each call produces an independent dialog.
 */
package com.evrovan.teemo.r1.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.evrovan.teemo.r1.R;

/**
 * Every inflate call in this class passes a null root, because the view is handed straight to the
 * dialog window; the annotation silences lint's warning about that.
 */
@SuppressLint("InflateParams")
public class CommonDialog {

	public static final String IMAGE_FILE_NAME = "faceImage.jpg";  
	public static  final int IMAGE_REQUEST_CODE = 0;  
	public static  final int CAMERA_REQUEST_CODE = 1; 
   
	/**
	 * Resource-id overload: title and content are string resource ids, and a value of 0 or less
	 * skips that view, so the layout's own text and title visibility stay as they are. The context
	 * must be an Activity. The cast happens outside any try block, so another context type throws
	 * ClassCastException to the caller.
	 */
	public static void showKnowDialog(Context context, int title,
			int content, CallBack callBack) {
		// The dialog is created first but shown only if the Activity is still alive, since showing
		// a window for a finishing Activity can fail with a window token error.
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				// show() must come before setContentView, because AlertDialog installs its own
				// layout when it is first shown and would replace content set earlier.
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
				window.setContentView(view);
				// knowdialog holds alternative sections; this and the other one-button methods
				// hide the SOS section and show the normal one, which contains the content, title
				// and btn_know views.
				final LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
				final LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
				sosLayout.setVisibility(View.GONE);
				normalLayout.setVisibility(View.VISIBLE);
				
				TextView contentTv = (TextView) view.findViewById(R.id.content);
				// Android resource ids are positive, so 0 here means "no message" and leaves the
				// layout's text in place.
				if (content > 0) {
					contentTv.setText(content);
				}
				
				TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
				if (title > 0) {
					titleTv.setVisibility(View.VISIBLE);
					titleTv.setText(title);
				}
				
				TextView okTv = (TextView) view.findViewById(R.id.btn_know);
				// The callback runs before dismissal, so the dialog is still on screen while ok()
				// executes.
				okTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The enter and exit calls bracket the handler so the tracing engine
						// records the click; new logic belongs between them.
						NBSEventTraceEngine.onClickEventEnter(v, this);
						if (callBack != null ) {
							callBack.ok();
						}
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

			} 
		}
	}
	
	/**
	 * Message-only overload with the BottomDialog style: the text is set exactly as given, and the
	 * button only dismisses, with no callback involved.
	 */
	public static void showKnowDialog(Context context, String str) {
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
				window.setContentView(view);
				LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
				LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
				sosLayout.setVisibility(View.GONE);
				normalLayout.setVisibility(View.VISIBLE);
				TextView contentTv = (TextView) view.findViewById(R.id.content);
				contentTv.setText(str);
				TextView okTv = (TextView) view.findViewById(R.id.btn_know);
				okTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	
	/**
	 * Returns at once for a null context. The try block catches any exception raised while
	 * building the dialog, including ClassCastException from a non-Activity context, and prints it
	 * instead of passing it on. The button label is always replaced with okStr.
	 */
	public static void showDialog(Context context, String title,
			String str, String okStr,final CallBack callBack) {
		if (context == null) {
			return;
		}
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		try {
		
			if(!((Activity) context).isFinishing()) {
				if(dlg != null) {
					dlg.show();
					Window window = dlg.getWindow();
					View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
					window.setContentView(view);
					
					LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
					LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
					sosLayout.setVisibility(View.GONE);
					normalLayout.setVisibility(View.VISIBLE);
					
					TextView contentTv = (TextView) view.findViewById(R.id.content);
					contentTv.setText(str);
					
					// Only this variant forces left alignment on the message, overriding the
					// layout's gravity.
					contentTv.setGravity(Gravity.LEFT);
					TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
					// TextUtils.isEmpty is true for both null and "", so either leaves the title
					// view untouched.
					if (!TextUtils.isEmpty(title)) {
						titleTv.setVisibility(View.VISIBLE);
						titleTv.setText(title);
					}
					
					TextView okTv = (TextView) view.findViewById(R.id.btn_know);
					okTv.setText(okStr);
					okTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (callBack != null ) {
								callBack.ok();
							}
							dlg.dismiss();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
	
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Behaves like showDialog but has no null-context check and keeps the layout's default button
	 * label; setup exceptions are caught and printed.
	 */
	public static void showKnowDialog(Context context, String title,
			String str, CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		try {
		
			if(!((Activity) context).isFinishing()) {
				if(dlg != null) {
					dlg.show();
					Window window = dlg.getWindow();
					View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
					window.setContentView(view);
					LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
					LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
					sosLayout.setVisibility(View.GONE);
					normalLayout.setVisibility(View.VISIBLE);
					TextView contentTv = (TextView) view.findViewById(R.id.content);
					contentTv.setText(str);
					TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
					if (!TextUtils.isEmpty(title)) {
						titleTv.setVisibility(View.VISIBLE);
						titleTv.setText(title);
					}
					
					TextView okTv = (TextView) view.findViewById(R.id.btn_know);
					okTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (callBack != null ) {
								callBack.ok();
							}
							dlg.dismiss();
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * okBtnTitle replaces the layout's button label only when it is non-null and not empty.
	 * Example: ("Note", "Saved", "", cb) shows title "Note" and message "Saved" under the layout's
	 * own button text.
	 */
	public static void showKnowDialog(Context context, String title,
			String str, String okBtnTitle,final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		try {
		
			if(!((Activity) context).isFinishing()) {
				if(dlg != null) {
					dlg.show();
					Window window = dlg.getWindow();
					View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
					window.setContentView(view);
					
					LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
					LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
					sosLayout.setVisibility(View.GONE);
					normalLayout.setVisibility(View.VISIBLE);
					
					TextView contentTv = (TextView) view.findViewById(R.id.content);
					contentTv.setText(str);
					
					TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
					if (!TextUtils.isEmpty(title)) {
						titleTv.setVisibility(View.VISIBLE);
						titleTv.setText(title);
					}
					
					TextView okTv = (TextView) view.findViewById(R.id.btn_know);
					
					if (okBtnTitle !=null && !okBtnTitle.equals("")) {
						okTv.setText(okBtnTitle);
					}
					okTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							if (callBack != null ) {
								callBack.ok();
							}
							dlg.dismiss();
							NBSEventTraceEngine.onClickEventExit();
						}
					});

				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-button prompt that navigates: OK starts the given intent from the same context and then
	 * dismisses, while Cancel only cancels. No callback is taken, so the caller is not told about
	 * a Cancel tap.
	 */
	public static void showTwoDialog(final Context context, String contentStr, String cancelStr,
			String okStr, final Intent intent) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				// The message is set on the inflated view before it is installed. The buttons are
				// looked up through the window, which finds them only after setContentView has
				// attached the view.
				TextView  contentview =(TextView)view.findViewById(R.id.content);
				contentview.setText(contentStr);
				window.setContentView(view);

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				ok.setText(okStr);
				ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						context.startActivity(intent);
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window
						.findViewById(R.id.btn_cancel);
				cancel.setText(cancelStr);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						// cancel() differs from dismiss() in that it also fires the dialog's
						// cancel listener, if one is set, before closing.
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}

		/**
		 * Resource-id two-button dialog. A 0 id keeps the layout's text for that view. Gravity 0
		 * (Gravity.NO_GRAVITY) keeps the layout's alignment, and gravity is applied only when
		 * content is given. callBack must be non-null, because both buttons call it without a
		 * check.
		 */
		public static void showTwoListenerDialog(Context context, int title, int contentStr, int cancelStr,
				int okStr, final CallBack callBack,int gravity) {
			final AlertDialog dlg = new AlertDialog.Builder(context).create();
			if(!((Activity) context).isFinishing()) {
				if(dlg != null) {
					dlg.show();
					Window window = dlg.getWindow();
					// Outside taps are ignored so the user has to pick a button. The Back key can
					// still cancel, since cancelable is left at its default of true, and in that
					// case neither callback method runs.
					dlg.setCanceledOnTouchOutside(false);
					View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
					window.setContentView(view);
					// Only a non-zero title makes the title view visible; otherwise it keeps the
					// layout's initial visibility.
					if (title != 0) {
						TextView tv_title =(TextView)view.findViewById(R.id.tv_title);
						tv_title.setVisibility(View.VISIBLE);
						tv_title.setText(title);
					}
					if (contentStr != 0) {
						TextView tv_content = (TextView) view.findViewById(R.id.content);
						tv_content.setText(contentStr);
						if (gravity != 0) {
							tv_content.setGravity(gravity);
						}
					}

					TextView ok = (TextView) window
							.findViewById(R.id.btn_ok);
					if (okStr != 0) {
						ok.setText(okStr);
					}
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// The dialog is dismissed before ok() runs, so a dialog opened by the
							// callback does not appear over this one.
							dlg.dismiss();
							callBack.ok();
							NBSEventTraceEngine.onClickEventExit();
						}
					});

					TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
					if (cancelStr != 0) {
						cancel.setText(cancelStr);
					}
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							NBSEventTraceEngine.onClickEventEnter(v, this);
							// Only the two-button dialogs ever call CallBack.cancel(); the
							// one-button dialogs call ok() at most.
							dlg.cancel();
							callBack.cancel();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				} 
			}
		}

	/**
	 * String variant of the same dialog: a null or empty title, message or label keeps the
	 * layout's own title, text or button text.
	 */
	public static void showTwoListenerDialog(Context context, String title, String contentStr, String cancelStr,
			String okStr, final CallBack callBack,int gravity) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				dlg.setCanceledOnTouchOutside(false);
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				window.setContentView(view);
				if (!TextUtils.isEmpty(title)) {
					TextView tv_title =(TextView)view.findViewById(R.id.tv_title);
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(title);
					
				}
				if (!TextUtils.isEmpty(contentStr)) {
					TextView tv_content = (TextView) view.findViewById(R.id.content);
					tv_content.setText(contentStr);
					// Gravity is applied only inside the non-empty-content branch, so with empty
					// content a non-zero gravity has no effect.
					if (gravity != 0) {
						tv_content.setGravity(gravity);
					}
				}

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				if (!TextUtils.isEmpty(okStr)) {
					ok.setText(okStr);
				}
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						callBack.ok();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
				if (!TextUtils.isEmpty(cancelStr)) {
					cancel.setText(cancelStr);
				}
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.cancel();
						callBack.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	/**
	 * Same as the previous overload but without a title parameter, so the title view is never
	 * touched.
	 */
	public static void showTwoListenerDialog(Context context, String contentStr, String cancelStr,
			String okStr, final CallBack callBack,int gravity) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				dlg.setCanceledOnTouchOutside(false);
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				window.setContentView(view);
				if (!TextUtils.isEmpty(contentStr)) {
					TextView tv_content = (TextView) view.findViewById(R.id.content);
					tv_content.setText(contentStr);
					if (gravity != 0) {
						tv_content.setGravity(gravity);
					}
				}

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				if (!TextUtils.isEmpty(okStr)) {
					ok.setText(okStr);
				}
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						callBack.ok();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window.findViewById(R.id.btn_cancel);
				if (!TextUtils.isEmpty(cancelStr)) {
					cancel.setText(cancelStr);
				}
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.cancel();
						callBack.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	

	/**
	 * Mixes a String message with resource-id button labels, where 0 keeps the layout label.
	 * Unlike the showTwoListenerDialog overloads, it leaves canceled-on-touch-outside at the
	 * dialog's default.
	 */
	public static void showTwoListnerDialog(Context context, String contentStr, int cancelStr,
			int okStr,  final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				// The message is filled in on the inflated view before setContentView installs it.
				if (!TextUtils.isEmpty(contentStr)) {
					TextView  contentview =(TextView)view.findViewById(R.id.content);
					contentview.setText(contentStr);
				}
				window.setContentView(view);

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				if (okStr != 0) {
					ok.setText(okStr);
				}
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						callBack.ok();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window
						.findViewById(R.id.btn_cancel);
				if (cancelStr != 0) {
					cancel.setText(cancelStr);
				}
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.cancel();
						callBack.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	
	/**
	 * BottomDialog-styled two-button dialog with no gravity parameter; the message keeps the
	 * layout's alignment. This is the overload showDownloadDialog reaches.
	 */
	public static void showTwoListenerDialog(Context context, String contentStr, String cancelStr,
			String okStr,  final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				dlg.setCanceledOnTouchOutside(false);
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				if (!TextUtils.isEmpty(contentStr)) {
					TextView  contentview =(TextView)view.findViewById(R.id.content);
					contentview.setText(contentStr);
				}
				window.setContentView(view);

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				if (!TextUtils.isEmpty(okStr)) {
					ok.setText(okStr);
				}
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						callBack.ok();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window
						.findViewById(R.id.btn_cancel);
				if (!TextUtils.isEmpty(cancelStr)) {
					cancel.setText(cancelStr);
				}
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.cancel();
						callBack.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	
	/**
	 * Two-button confirmation with fixed styling: the title is 17sp in #333333 and the message is
	 * 15sp in #999999, since setTextSize(float) uses sp units. Button labels stay as the layout
	 * defines them, and callBack must be non-null.
	 */
	public static void showTwoTitleDialog(Context context, String titleStr,String contentStr,final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.handledialog, null);
				if (!TextUtils.isEmpty(titleStr)) {
					TextView  tv_title =(TextView)view.findViewById(R.id.tv_title);
					tv_title.setVisibility(View.VISIBLE);
					tv_title.setText(titleStr);
					// Styling is applied only when a title is given; without one the title view
					// keeps its layout state entirely.
					tv_title.setTextColor(Color.parseColor("#333333"));
					tv_title.setTextSize(17);
				}
				if (!TextUtils.isEmpty(contentStr)) {
					TextView  tv_content =(TextView)view.findViewById(R.id.content);
					tv_content.setText(contentStr);
					tv_content.setTextColor(Color.parseColor("#999999"));
					tv_content.setTextSize(15);
				}
				// The view is installed only after styling, and the window.findViewById lookups
				// below depend on this call having run.
				window.setContentView(view);

				TextView ok = (TextView) window
						.findViewById(R.id.btn_ok);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						callBack.ok();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

				TextView cancel = (TextView) window
						.findViewById(R.id.btn_cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.cancel();
						callBack.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}

	/**
	 * Passes a fixed message and fixed button labels. With five arguments (Context, three Strings,
	 * CallBack), the call binds to the BottomDialog-styled showTwoListenerDialog rather than the
	 * gravity overloads. ok() follows a confirm tap and cancel() follows a cancel tap.
	 */
	public static void showDownloadDialog(Context context,final CallBack callBack) {
		String  contentStr ="非wifi环境，下载故事会消耗手机流量，确定要下载吗？";
		String cancelStr = "取消";
		String okStr = "确定";
		showTwoListenerDialog(context, contentStr, cancelStr, okStr, callBack);
	}
	
	/**
	 * Single-option menu: the message view itself is the clickable option, which calls ok() and
	 * then dismisses. btn_know, relabelled with cancel, only dismisses and does not call back. str
	 * must be non-null, because it is compared with equals.
	 */
	public static void showCancelDialog(Context context, String str,
			String cancel,final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
				window.setContentView(view);
				
				LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
				LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
				sosLayout.setVisibility(View.GONE);
				normalLayout.setVisibility(View.VISIBLE);
				
				TextView contentTv = (TextView) view.findViewById(R.id.content);
				contentTv.setText(str);
				contentTv.setTextSize(18);
				// The pressed-state background is added only when the text equals this exact
				// literal; any other text keeps the plain background.
				if (str.equals("保存图片")) {
					contentTv.setBackgroundResource(R.drawable.selector_set);
				}
					
				
				contentTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callBack.ok();
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				TextView okTv = (TextView) view.findViewById(R.id.btn_know);
				okTv.setText(cancel);
				okTv.setOnClickListener(new OnClickListener(

				) {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}

				});

			} 
		}
	}
	
	/**
	 * Instance method rather than static, so callers need a CommonDialog object. Both option rows
	 * get the pressed-state background and both end in the same callBack.ok() call followed by
	 * dismissal, so the callback receives nothing that separates the two rows.
	 */
	public void showCancelDialogWithTwoSelection(Context context, String select1,String select2,
			String cancel,final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
				window.setContentView(view);
				
				LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
				LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
				sosLayout.setVisibility(View.GONE);
				normalLayout.setVisibility(View.VISIBLE);
				
				// The first row uses R.id.title, which is a different view from the tv_title view
				// the other methods fill.
				TextView tv_select1 = (TextView) view.findViewById(R.id.title);
				tv_select1.setText(select1);
				tv_select1.setTextSize(18);
				tv_select1.setBackgroundResource(R.drawable.selector_set);
				
				TextView tv_select2 = (TextView) view.findViewById(R.id.content);
				tv_select2.setText(select2);
				tv_select2.setTextSize(18);
				tv_select2.setBackgroundResource(R.drawable.selector_set);
				
				TextView okTv = (TextView) view.findViewById(R.id.btn_know);
				okTv.setText(cancel);
					
				tv_select1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callBack.ok();
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				tv_select2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callBack.ok();
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				// The cancel row only dismisses and makes no callback.
				okTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			} 
		}
	}
	
	
	/**
	 * Uses the layout_noline section, hiding both the SOS and normal sections, and reads the
	 * tv_record_* views inside it. The title is always made visible, even when title is null or
	 * empty. The button calls ok() when a callback is given and then dismisses.
	 */
	public static void showKnowDialogNoLine(Context context,String title, String str,
			final CallBack callBack) {
		final AlertDialog dlg = new AlertDialog.Builder(context,R.style.BottomDialog).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				dlg.show();
				Window window = dlg.getWindow();
				View view = LayoutInflater.from(context).inflate(R.layout.knowdialog, null);
				window.setContentView(view);
				LinearLayout sosLayout = (LinearLayout) view.findViewById(R.id.soslayout);
				LinearLayout normalLayout = (LinearLayout) view.findViewById(R.id.layout_normal);
				LinearLayout layout_noline = (LinearLayout) view.findViewById(R.id.layout_noline);
				sosLayout.setVisibility(View.GONE);
				normalLayout.setVisibility(View.GONE);
				layout_noline.setVisibility(View.VISIBLE);
				
				TextView contentTv = (TextView) view.findViewById(R.id.tv_record_content);
				contentTv.setText(str);
				contentTv.setTextColor(Color.parseColor("#999999"));
				contentTv.setTextSize(13);
				// The message is 13sp with a callback and 16sp without one; the second setTextSize
				// call overrides the first in the null case.
				if (callBack == null) {
					contentTv.setTextSize(16);
				}
				TextView titleTv = (TextView) view.findViewById(R.id.tv_record_title);
				titleTv.setVisibility(View.VISIBLE);
				titleTv.setText(title);
				titleTv.setTextColor(Color.parseColor("#333333"));
				titleTv.setTextSize(17);
				
				TextView knowTv = (TextView) view.findViewById(R.id.tv_record_know);
				knowTv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						if (callBack != null ) {
							callBack.ok();
						}
						dlg.dismiss();
						NBSEventTraceEngine.onClickEventExit();
					}
				});

			} 
		}
	}


	/**
	 * Action menu whose rows are selected by viewFlag: index 0 is copy, 1 collect, 2 delete, 3
	 * share and 4 share more. A 0 hides the row and any other value shows it, so the array needs
	 * at least five entries. Example: {1,0,0,1,0} shows only the copy and share rows. Each row
	 * calls its callback method and then cancels the dialog.
	 */
	public static void showShareDialog(final Context context, final CallBackForShare callback,byte[] viewFlag) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		if(!((Activity) context).isFinishing()) {
			if(dlg != null) {
				// Unlike the two-button confirmation dialogs, tapping outside closes this menu,
				// and no callback is made.
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
				Window window = dlg.getWindow();
				window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				// setContentView with a layout id inflates straight into the window, so no
				// inflater is used here and the rows are found through the window.
				window.setContentView(R.layout.chatcollectionpopup);
				window.setGravity(Gravity.CENTER);
				RelativeLayout rl_copy = (RelativeLayout)window.findViewById(R.id.rl_copy);
				if (viewFlag[0] == 0) {
					rl_copy.setVisibility(View.GONE);
				}else{
					rl_copy.setVisibility(View.VISIBLE);
				}
				rl_copy.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.copy();
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				RelativeLayout collLayout = (RelativeLayout)window.findViewById(R.id.colllayout);
				if (viewFlag[1] == 0) {
					collLayout.setVisibility(View.GONE);
				}else{
					collLayout.setVisibility(View.VISIBLE);
				}
				collLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.collect();
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				RelativeLayout delLayout = (RelativeLayout)window.findViewById(R.id.layout_delete);
				if (viewFlag[2] == 0) {
					delLayout.setVisibility(View.GONE);
				}else{
					delLayout.setVisibility(View.VISIBLE);
				}
				delLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.delete();
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				RelativeLayout shareLayout = (RelativeLayout)window.findViewById(R.id.sharelayout);
				if (viewFlag[3] == 0) {
					shareLayout.setVisibility(View.GONE);
				}else{
					shareLayout.setVisibility(View.VISIBLE);
				}
				shareLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.share();
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
				
				RelativeLayout shareMoreLayout = (RelativeLayout)window.findViewById(R.id.sharemorelayout);
				if (viewFlag[4] == 0) {
					shareMoreLayout.setVisibility(View.GONE);
				}else{
					shareMoreLayout.setVisibility(View.VISIBLE);
				}
				shareMoreLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSEventTraceEngine.onClickEventEnter(v, this);
						callback.shareMore();
						dlg.cancel();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
                
			} 
		}
	}
	public interface CallBackDialog {
		public abstract void dissDailog(AlertDialog dlg);
	}

	/**
	 * Result contract for the confirmation dialogs: ok() follows the confirming tap, and cancel()
	 * comes only from a two-button dialog's cancel button. Some one-button methods check the
	 * callback for null before calling it, so a null callback is accepted there.
	 */
	public interface CallBack {
		void ok();

		void cancel();
	}
	
	/**
	 * Row actions reported by showShareDialog, one method per menu row.
	 */
	public interface CallBackForShare {
		void copy();

		void collect();

		void retransmission();

		void share();
		
		void shareMore();
		
		void delete();

	}

	public interface CallBackForPic {
		void image();

		void camera();
	}
	
}

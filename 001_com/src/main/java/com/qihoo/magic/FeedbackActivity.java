package com.qihoo.magic;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.magic.dialog.LoadingDialog;
import com.qihoo.magic.xposed.R;

import magic.ApiException;
import magic.BaseActivity;
import magic.FeedbackServerException;
import magic.PrefsHelper;
import magic.StatsReporter;

/**
 * 
 * 意見反馈Activity
 *
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	/** 提交按钮 **/
	private View submitButton;
	/** 联系方式类型 **/
	private Spinner contactTypeSpinner;
	/** 联系方式输入框 **/
	private EditText contactEditText;
	/** 意见内容输入框 **/
	private EditText contentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_region:
			finish();
			break;
		case R.id.btn_submit:
			submitFeedback();
			break;
			case R.id.joinQQ:
			this.openQqGroup("YOUR_QQ_GROUP_KEY");
				break;
		}
	}

	/**
	 * Returns whether an activity was started. An exception from startActivity, such as no app
	 * handling the URI, is caught and yields false. onClick ignores the result.
	 */
	private boolean openQqGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"+key));
		boolean result = false;
		try {
			this.startActivity(intent);
			result = true;
		}	catch (Exception e) {
		}

		return result;
	}

	/**
	 * 初始化布局
	 */
	protected void initViews() {
		Resources resources = getResources();
		// The feedback line is shown only when the UI language is "zh".
		if (!resources.getConfiguration().locale.getLanguage().equals("zh")) {
			findViewById(R.id.feedback_line).setVisibility(View.GONE);
		}

		// 返回键事件监听
		findViewById(R.id.back_region).setOnClickListener(this);

		TextView joinQq = (TextView)this.findViewById(R.id.joinQQ);
		joinQq.setOnClickListener(this);
		joinQq.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG	);

		// 提交按钮
		submitButton = findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		// 联系方式类型Spinner
		contactTypeSpinner = (Spinner) findViewById(R.id.spinner_contact_information_type);
		final String[] contactTypes = getResources().getStringArray(
				R.array.contact_information_type);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_checked_text, contactTypes) {
			@Override
			public View getDropDownView(int position, View convertView,
										ViewGroup parent) {
				// A recycled row view is reused, and only its text is reset for the new position.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = LayoutInflater
							.from(FeedbackActivity.this);
					view = inflater.inflate(R.layout.layout_spinner_item,
							null);
				}
				TextView textView = (TextView) view
						.findViewById(R.id.txt_item);
				textView.setText(contactTypes[position]);
				return view;
			}
		};
		contactTypeSpinner.setAdapter(adapter);

		// 联系方式输入框
		contactEditText = (EditText) findViewById(R.id.edit_contact_information);

		// 意见内容输入框
		contentEditText = (EditText) findViewById(R.id.edit_content);

		// 意见内容变化监听
		contentEditText.addTextChangedListener(new TextWatcher() {
			// Submit is enabled only once the content has at least 5 characters. Until the first
			// edit, the button keeps the state set in the layout.
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 控制提交按钮状态
				submitButton.setEnabled(s.length() >= 5);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});

		// 联系方式状态变化监听
		contactTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// Anonymity is detected by matching the displayed entry against
						// R.string.anonymity, so the array entry and that string must be
						// identical.
						updateContactInput(TextUtils.equals(contactTypes[position],
								resources.getString(R.string.anonymity)));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// When nothing is selected, input is treated as anonymous.
						updateContactInput(true);
					}
				});
	}

	/**
	 * 匿名状态下禁用输入框
	 */
	protected void updateContactInput(boolean nameless) {
		Resources resources = getResources();
		contactEditText.setEnabled(!nameless);
		contactEditText.setHint(nameless ? resources
				.getString(R.string.anonymity_will_not_feedback) : resources
				.getString(R.string.input_contact_information));
		if (nameless) {
			// Clearing the text ensures an anonymous submission carries no contact info typed
			// earlier.
			contactEditText.setText("");
		}
	}

	/**
	 * 提交意见反馈
	 */
	protected void submitFeedback() {
		// Values are read on the UI thread before the task starts, and the background work only
		// sees these final copies.
		final String contactType = contactTypeSpinner.getSelectedItem()
				.toString();
		final String contactInfo = contactEditText.getText().toString();
		final String content = contentEditText.getText().toString();
		final Dialog progressDialog = new LoadingDialog(this, R.string.submiting);
		new AsyncTask<Void, Void, Throwable>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.show();
			}

			@Override
			protected Throwable doInBackground(Void... params) {
				// Any Throwable is handed to onPostExecute, so it is never thrown on the
				// background thread.
				try {
					PrefsHelper.submitFeedback(FeedbackActivity.this, contactType,
							contactInfo, content);
				} catch (Throwable e) {
					return e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Throwable result) {
				super.onPostExecute(result);
				progressDialog.dismiss();
				if (result == null) {
					Toast.makeText(FeedbackActivity.this,
							R.string.submit_feedback_success, Toast.LENGTH_LONG)
							.show();
					// The ad keyword check and stats run only after a successful submit.
					if(containsAdKeyword(content)) {
						StatsReporter.reportAdFeedback();
					}
					StatsReporter.reportFeedbackSubmitted();
					StatsReporter.reportContactType(contactType);
				} else {
					showSubmitError(result);
				}
			}
		}.execute();
	}

	/**
	 * 显示错误提示
	 */
	private void showSubmitError(Throwable throwable) {
		// ApiException gets the network-failure text. FeedbackServerException shows a message only
		// in "zh" locales, using the server message or a generic error when that is empty. Any
		// other error shows no toast.
		if (throwable instanceof ApiException) {
			Toast.makeText(
					FeedbackActivity.this,
					getResources().getString(
							R.string.feedback_failed_caused_by_network),
					Toast.LENGTH_LONG).show();
		} else {
			if (throwable instanceof FeedbackServerException) {
				if (getResources().getConfiguration().locale.getLanguage()
						.equals("zh")) {
					if (!TextUtils.isEmpty(throwable.getMessage()))
						Toast.makeText(FeedbackActivity.this,
								throwable.getMessage(), Toast.LENGTH_LONG)
								.show();
					else
						Toast.makeText(
								FeedbackActivity.this,
								R.string.unknow_err,
								Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private boolean containsAdKeyword(String content) {
		String adWord = getResources().getString(R.string.feedback_ad_keyword);
		// Null or empty content never counts as containing the keyword.
		return !TextUtils.isEmpty(content) && content.contains(adWord);
	}
}

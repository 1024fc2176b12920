/*
 * Shows a player's support tickets. The list is fed by TicketManager, a popup form creates
 * tickets, and a popup for one ticket shows its notes, rating buttons and a comment box. onCreate
 * first initializes TicketManager behind a progress indicator, and only on success sets
 * containerView as content and loads the list. ticketParams, ticketType, addView, infoView and
 * notes are shared fields: the form methods fill ticketParams and ticketType, and the detail
 * methods read the latest infoView and notes. init must have inflated containerView before
 * onCreate calls initTitleBar, because that method looks up its views under containerView.
 */
package com.calrolin.android.ticket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrolin.android.BaseActivity;
import com.calrolin.android.model.Msg;
import com.calrolin.android.model.TicketItem;
import com.calrolin.android.model.TicketNotes;
import com.calrolin.android.utils.Cutil;
import com.calrolin.android.utils.Logger;
import com.calrolin.android.utils.ResourceHelper;
import com.calrolin.android.widget.PopuView;
import com.calrolin.android.widget.PopuView.OnInitFinishiListener;
import com.calrolin.android.widget.Pulldown;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map.Entry;

/**
 * Views are found by resource name strings through findViewById overloads that take an optional
 * root view, and me is used as the Context throughout.
 */
public class TicketCoreActivity extends BaseActivity {

	@SuppressLint("InlinedApi")
	private static int code = 1184;
	/**
	 * Values sent with createTicket. buildOptionFields clears the map and puts "type", the
	 * watchers from createInputField add or remove their own keys, and the commit handler adds
	 * subject, description, email and extend.
	 */
	private HashMap<String, String> ticketParams;
	private View containerView;
	/**
	 * Root of the create form, inflated anew each time a type is picked in showTypeDialog;
	 * createAddView and buildOptionFields look up their fields under it.
	 */
	private View addView;
	/**
	 * One of the SupportCore type strings; init defaults it to payment, and it is compared by
	 * equals when the form is built and submitted.
	 */
	private String ticketType;
	private PopuView.Builder popupBuilder;
	private ProgressDialog progressDialog;
	/**
	 * Optional extras from the intent; null when the "extend" extra is absent or the cast fails,
	 * in which case encodeExtend yields an empty string.
	 */
	private HashMap<String, String> extendParams;
	/**
	 * True while a loadTickets request is running; refreshList ignores calls until one of the
	 * callbacks resets it.
	 */
	private boolean loading = false;
	private LinearLayout emptyLayout;
	/**
	 * Root of the most recent detail popup; bindHeader and updateRateButtons look up their views
	 * under it, so it must be set before either runs.
	 */
	private LinearLayout infoView;
	/**
	 * Notes of the ticket shown in the detail popup; null until a cached list exists or loadNotes
	 * returns.
	 */
	private ArrayList<TicketNotes> notes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The cast is unchecked; an extra of another type throws here, is logged, and leaves
			// extendParams null.
			extendParams = (HashMap<String, String>) getIntent().getSerializableExtra("extend");
		} catch (Exception e) {
			Logger.error(e.getMessage());
		}
		initTitleBar();
		showProgress();
		// The main view is only shown after initialization succeeds; on failure the alert's button
		// finishes the activity.
		TicketManager.initialize(me, new SupportCore.RequestCallback() {
			@Override
			public void onSuccess() {
				hideProgress();
				showMainView();
			}

			@Override
			public void onFailure(Msg msg) {
				hideProgress();
				Cutil.alert(me, " please try again", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				});
			}

		});

	}

	private void showMainView() {
		// Also called again after a ticket is created or closed; it resets the same containerView
		// as content, rebinds both buttons and reloads the list.
		setContentView(containerView);
		// Looked up without a root, so this relies on containerView having just become the content
		// view.
		Button create = (Button) findViewById("mobilev2_337_ticket_create");
		create.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTypeDialog();
			}
		});
		ImageView refresh = (ImageView) findViewById(containerView, "mobilev2_337_ticket_core_refresh");
		refresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		refreshList();

	}

	private void showTypeDialog() {
		Builder builder = new AlertDialog.Builder(me);
		final String[] options = new String[] { SupportCore.payment, SupportCore.account, SupportCore.gamebug, SupportCore.suggestion, SupportCore.other };
		ListAdapter adapter = new TypeAdapter(me, options);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ticketType = options[which];
				// addView is inflated with the popup's context inside its init callback, before
				// createAddView reads any fields from it.
				popupBuilder = new PopuView.Builder(me).create(new OnInitFinishiListener() {

					@Override
					public void finish(Context context) {
						addView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "mobilev2_337_ticket_add_container"), null);
						popupBuilder.show(createAddView(context));
					}
				});

			}
		};
		// Picking an entry sets ticketType to options[which], for example which 1 gives
		// SupportCore.account, and opens the form for it.
		builder.setAdapter(adapter, listener).create().show();

	}

	private void refreshList() {
		// Repeated taps on refresh while a load is running do nothing.
		if (!loading) {
			loading = true;
			TicketManager.prepareRefresh();
			final ListView listView = ((ListView) findViewById(containerView, "mobilev2_337_ticket_listview"));
			// Must run before the visibility calls below, since emptyLayout is null until
			// initEmptyView first builds it.
			initEmptyView(listView);
			emptyLayout.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.INVISIBLE);
			// Only the loading indicator is visible while the request runs.
			findViewById(containerView, "mobilev2_337_ticket_core_loading").setVisibility(View.VISIBLE);
			TicketManager.loadTickets(me, new SupportCore.RequestCallback() {
				@Override
				public void onSuccess() {
					findViewById(containerView, "mobilev2_337_ticket_core_loading").setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					// prepareTickets runs before getTickets so the adapter receives the processed
					// list.
					TicketManager.prepareTickets();
					listView.setAdapter(new TicketAdapter(me, TicketManager.getTickets()));
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							TicketItem item = (TicketItem) parent.getItemAtPosition(position);
							showTicketInfo(item);

						}
					});
					loading = false;
				}

				@Override
				public void onFailure(Msg msg) {
					findViewById(containerView, "mobilev2_337_ticket_core_loading").setVisibility(View.INVISIBLE);
					// Even on failure the adapter is rebuilt from whatever getTickets returns, but
					// the list stays hidden and the empty layout is shown.
					TicketManager.prepareTickets();
					listView.setAdapter(new TicketAdapter(me, TicketManager.getTickets()));
					listView.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							TicketItem item = (TicketItem) parent.getItemAtPosition(position);
							showTicketInfo(item);

						}
					});
					emptyLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.INVISIBLE);
					loading = false;
				}
			});
		}

	}

	private void initEmptyView(ListView listView) {
		// Only the first call builds the layout, because setEmptyView at the end makes
		// getEmptyView non-null; later calls reuse the same emptyLayout.
		if (listView.getEmptyView() == null) {
			emptyLayout = new LinearLayout(me);
			emptyLayout.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			emptyLayout.setOrientation(LinearLayout.VERTICAL);
			emptyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			emptyLayout.setVisibility(View.GONE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 130 dp pushes the icon down, converted to pixels by Cutil.dip2px for the screen
			// density.
			params.topMargin = Cutil.dip2px(me, 130);
			ImageView icon = new ImageView(me);
			icon.setBackgroundResource(ResourceHelper.getDrawableId(me, "mobilev2_337_ticket_empty_icon"));
			icon.setLayoutParams(params);
			emptyLayout.addView(icon);
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = Cutil.dip2px(me, 20);
			TextView text = new TextView(me);
			text.setLayoutParams(params);
			text.setTextSize(24);
			text.setTextColor(Color.WHITE);
			text.setText(ResourceHelper.getString(me, "ticket_empty_notice"));
			emptyLayout.addView(text);

			((ViewGroup) listView.getParent()).addView(emptyLayout);
			listView.setEmptyView(emptyLayout);
		}

	}

	/**
	 * Rebuilds the type-specific fields for key. Payment adds three inputs bound to sig_user,
	 * transaction and amount. Account adds one bound to regName. Any other type adds none, so only
	 * "type" is left in ticketParams until commit.
	 */
	private void buildOptionFields(String key) {
		LinearLayout optionContent = (LinearLayout) findViewById(addView, "mobilev2_337_ticket_option_content");
		optionContent.removeAllViews();
		// Clearing drops values bound to the fields just removed, so switching from payment to
		// account sends no stale amount.
		ticketParams.clear();
		ticketParams.put("type", SupportCore.getTicketTypeName(key));
		ticketType = key;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		if (key.equals(SupportCore.payment)) {
			EditText type = createInputField(ResourceHelper.getStringId(me, "ticket_hint_pay_type"), "sig_user");
			optionContent.addView(type, params);
			// The first extra field takes focus so typing starts there.
			type.requestFocus();
			EditText bill = createInputField(ResourceHelper.getStringId(me, "ticket_hint_pay_bill"), "transaction");
			optionContent.addView(bill, params);
			EditText amount = createInputField(ResourceHelper.getStringId(me, "ticket_hint_pay_amount"), "amount");
			optionContent.addView(amount, params);
		} else if (key.equals(SupportCore.account)) {
			EditText accountInput = createInputField(ResourceHelper.getStringId(me, "ticket_hint_account"), "regName");
			optionContent.addView(accountInput, params);
			accountInput.requestFocus();
		}
	}

	private EditText createInputField(int hintRes, final String key) {
		// Each field writes into ticketParams under key through its watcher, so the form never
		// reads the fields back at commit.
		final EditText editText = new EditText(me);
		editText.setWidth(0);
		editText.setHeight(Cutil.dip2px(me, 40));
		editText.setBackgroundResource(ResourceHelper.getDrawableId(me, "mobilev2_337_edit_bg"));
		editText.setHint(hintRes);
		editText.setTextColor(ResourceHelper.getColor(me, "mobilev2_337_edit_text_color"));
		editText.setHintTextColor(ResourceHelper.getColor(me, "mobilev2_337_edit_hint_color"));
		editText.setTextSize(14);
		// This second setTextColor call overrides the resource color set above, so the text is
		// black while the hint keeps its resource color.
		editText.setTextColor(Color.BLACK);
		// IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to the full-screen extract
		// editor in landscape.
		editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		// Keeps the ticket parameter under the given key in sync with the field's text
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String content = s.toString();
				// A field judged empty by Cutil.checkNull removes its key, so cleared fields are
				// not submitted.
				if (Cutil.checkNull(content)) {
					ticketParams.remove(key);
				} else {
					ticketParams.put(key, content);
				}

			}
		});
		return editText;
	}

	/**
	 * Fills the create form under addView. A pulldown lists the same five types, and choosing one
	 * rebuilds the option fields and the title. Commit checks subject first, then description,
	 * marking only the first empty one with an error.
	 */
	private View createAddView(Context context) {
		TextView typeName = (TextView) findViewById(addView, "mobilev2_337_ticket_add_type_select_title");
		typeName.setText(ticketType);
		final String[] options = new String[] { SupportCore.payment, SupportCore.account, SupportCore.gamebug, SupportCore.suggestion, SupportCore.other };
		final ListView listView = new ListView(me);
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setSelector(ResourceHelper.getDrawableId(me, "mobilev2_337_ticket_add_type_select_item_bg"));
		listView.setBackgroundResource(ResourceHelper.getDrawableId(me, "mobilev2_337_ticket_add_type_select_bg"));
		final Pulldown pulldown = (Pulldown) findViewById(addView, "mobilev2_337_ticket_type_select");
		pulldown.setMainView(listView);
		ListAdapter adapter = new TypeAdapter(me, options);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TextView textView = (TextView) findViewById(addView, "mobilev2_337_ticket_add_type_select_title");
				buildOptionFields((String) parent.getItemAtPosition(position));
				textView.setText((String) parent.getItemAtPosition(position));
				// Closing the pulldown after the pick returns the user to the form with the new
				// fields in place.
				pulldown.close();
			}
		});
		final EditText subjectInput = (EditText) findViewById(addView, "mobilev2_337_ticket_subject");
		final EditText descriptionInput = (EditText) findViewById(addView, "mobilev2_337_ticket_description");
		final TextView emailInput = (TextView) findViewById(addView, "mobilev2_337_ticket_email");
		subjectInput.requestFocus();
		// Runs before any commit so ticketParams holds "type" for the current ticketType and
		// nothing left from an earlier form.
		buildOptionFields(ticketType);
		// The email field starts with TicketManager.email and is sent as typed.
		emailInput.setText(TicketManager.email);
		Button commit = (Button) findViewById(addView, "mobilev2_337_ticket_commit");
		commit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String subject = subjectInput.getText().toString();
				String description = descriptionInput.getText().toString();
				String email = emailInput.getText().toString();
				if (Cutil.checkNull(subject)) {
					subjectInput.requestFocus();
					subjectInput.setError(ResourceHelper.getText(me, "ticket_error_subject"));
				} else if (Cutil.checkNull(description)) {
					descriptionInput.requestFocus();
					descriptionInput.setError(ResourceHelper.getText(me, "ticket_error_description"));
				} else {
					showLoadingDialog(context);
					ticketParams.put("subject", subject);
					ticketParams.put("description", description);
					ticketParams.put("email", email);
					// Extras from the launching intent travel as one URL-encoded string.
					ticketParams.put("extend", encodeExtend());
					if (ticketType.equals(SupportCore.account)) {
						// Account tickets also send the email under regEmail.
						ticketParams.put("regEmail", email);
					}
					TicketManager.createTicket(ticketParams, new SupportCore.CreateCallback() {

						@Override
						public void onCreated(int id) {
							dismissLoadingDialog();
							subjectInput.setText("");
							descriptionInput.setText("");
							emailInput.setText("");
							// After success the inputs are cleared, the popup closes and
							// showMainView reloads the list so the new ticket appears.
							PopuView.dismiss();
							showMainView();
						}

						@Override
						public void onFailure(Msg msg) {
							dismissLoadingDialog();
							// On failure the popup stays open with the input intact so the user
							// can submit again.
							logger.showError(msg.getMsg());
						}
					});
				}
			}
		});

		return addView;
	}
	
	/**
	 * Fills the detail header from item through format strings; the status text comes from
	 * TicketManager.getStatus, so a status changed locally shows once this runs again.
	 */
	private void bindHeader(final TicketItem item) {
		TextView ticketType = (TextView) findViewById(infoView, "mobile_337_ticket_header_type");
		TextView status = (TextView) findViewById(infoView, "mobile_337_ticket_header_status");
		final TextView description = (TextView) findViewById(infoView, "mobile_337_ticket_header_description");
		description.setText(String.format(ResourceHelper.getString(me, "ticket_header_description"), item.getDescription()));
		// Tapping the description toggles between one line and the full text
		description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A description that fits on one line keeps a line count of 1, so taps only expand
				// it; longer text toggles between one line and full on each tap.
				if (description.getLineCount() == 1) {
					description.setSingleLine(false);
				} else {
					description.setSingleLine(true);
				}

			}
		});
		ticketType.setText(String.format(ResourceHelper.getString(me, "ticket_header_type"), item.getTicket_type()));
		status.setText(String.format(ResourceHelper.getString(me, "ticket_header_status"), TicketManager.getStatus(item.getStatus(), me)));
	}
	

	/**
	 * Builds the detail popup for item. Awesome, justok and notgood pass action 1, 2 and 3 to
	 * confirmClose. The comment box posts through addComment. Notes come from the cache in
	 * TicketManager.getNotes, keyed by ticket id, or from loadNotes when that cache has nothing.
	 */
	private View createInfoView(final TicketItem item, final Context context) {
		// infoView is assigned first because bindHeader and updateRateButtons look up their views
		// under it.
		infoView = (LinearLayout) LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "mobilev2_337_ticket_info"), null);
		bindHeader(item);
		final ListView listView = (ListView) findViewById(infoView, "mobilev2_337_ticket_info_listview");
		TextView awesome = (TextView) findViewById(infoView, "mobile_337_ticket_rate_awesome");
		TextView justok = (TextView) findViewById(infoView, "mobile_337_ticket_rate_justok");
		TextView notgood = (TextView) findViewById(infoView, "mobile_337_ticket_rate_notgood");
		awesome.setOnClickListener(new RateClickListener(item, 1, context));
		justok.setOnClickListener(new RateClickListener(item, 2, context));
		notgood.setOnClickListener(new RateClickListener(item, 3, context));
		final EditText commentInput = (EditText) findViewById(infoView, "mobilev2_337_ticket_info_comment_input");
		Button comman = (Button) findViewById(infoView, "mobilev2_337_ticket_info_comman_commit");
		comman.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final String s = commentInput.getText().toString();
				if (!Cutil.checkNull(s)) {
					showLoadingDialog(context);
					// On success a local note marked as from the user, with the current time, is
					// added to the cached list and the adapter is rebuilt, so the comment shows
					// without reloading.
					TicketManager.addComment(item.getId() + "", s, new SupportCore.RequestCallback() {

						@Override
						public void onSuccess() {
							commentInput.setText("");
							TicketNotes note = new TicketNotes();
							note.setBody(s);
							note.setUser(true);
							note.setTime(Cutil.getDateNowStr());
							TicketManager.getNotes().get(item.getId()).add(note);
							listView.setAdapter(new NotesAdapter(TicketManager.getNotes().get(item.getId()), context));
							dismissLoadingDialog();
						}

						@Override
						public void onFailure(Msg msg) {
							dismissLoadingDialog();
							logger.showError(msg.getMsg());
						}
					});
				}
			}
		});
		notes = TicketManager.getNotes().get(item.getId());
		if (notes != null) {
			listView.setAdapter(new NotesAdapter(notes, context));
		} 
		// An empty cached list is treated like a missing one and loaded again; the result replaces
		// the cache entry, and the rating and comment views are set again for it.
		if(notes == null || notes.isEmpty()){
			TicketManager.loadNotes(item, new TicketManager.NotesCallback() {
				
				@Override
				public void onNotesLoaded(ArrayList<TicketNotes> list){
					TicketManager.getNotes().put(item.getId(), list);
					listView.setAdapter(new NotesAdapter(list, me));
					notes = list;
					updateRateButtons(item);
				}
				
			});
		}
		// Runs at once with the cached notes, possibly null, and again from onNotesLoaded once the
		// list arrives.
		updateRateButtons(item);
		final Button com = (Button) findViewById(infoView, "mobilev2_337_ticket_com_with_support");
		// The layout may lack this button, so each use is null-checked; tapping it reveals the
		// comment box and hides the rating notice, the rating buttons and itself.
		if(com !=null){
			com.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					View container = findViewById(infoView,"mobilev2_337_comment_content");
					View noticeView = findViewById(infoView,"mobilev2_337_ticket_rate_notice");
					View buttonsView = findViewById(infoView,"mobilev2_337_ticket_rate_buttons");
					container.setVisibility(View.VISIBLE);
					com.setVisibility(View.GONE);
					noticeView.setVisibility(View.GONE);
					buttonsView.setVisibility(View.GONE);
				}
			});
		}
		return infoView;
	}
	/**
	 * Sets visibility from status and notes. Status 5 hides everything. Status 3 or 4, or status 2
	 * when canRate holds, hides rating and shows the comment box only if there is no com button;
	 * canRate then shows rating and com again. Status 2 with notes and no rating allowed hides
	 * rating and com and shows the comment box. Any other case leaves the views as they are.
	 */
	private void updateRateButtons(TicketItem item) {
		View noticeView = findViewById(infoView,"mobilev2_337_ticket_rate_notice");
		View buttonsView = findViewById(infoView,"mobilev2_337_ticket_rate_buttons");
		View commentContentView = findViewById(infoView,"mobilev2_337_comment_content");
		Button com = (Button) findViewById(infoView, "mobilev2_337_ticket_com_with_support");
		if (item.getStatus() == 5) {
			if(com!=null){
				com.setVisibility(View.GONE);
			}
			noticeView.setVisibility(View.GONE);
			buttonsView.setVisibility(View.GONE);
			commentContentView.setVisibility(View.GONE);
		}
		// Example: status 4 with canRate true ends with notice, buttons and com visible; with
		// canRate false all three stay hidden.
		if (item.getStatus() == 3 || item.getStatus() == 4
				|| (item.getStatus() == 2 && notes != null && TicketManager.canRate(notes))) {
			noticeView.setVisibility(View.GONE);
			buttonsView.setVisibility(View.GONE);
			if(com==null){
				commentContentView.setVisibility(View.VISIBLE);
			}
			
			if (TicketManager.canRate(notes)) {
				noticeView.setVisibility(View.VISIBLE);
				buttonsView.setVisibility(View.VISIBLE);
				if(com!=null){
					com.setVisibility(View.VISIBLE);
				}
			}

		}

		if (item.getStatus() == 2 && notes != null && !TicketManager.canRate(notes)) {
			if(com!=null){
				com.setVisibility(View.GONE);
			}
			noticeView.setVisibility(View.GONE);
			buttonsView.setVisibility(View.GONE);
			commentContentView.setVisibility(View.VISIBLE);
		}
		// Refreshes the header so a status set locally, such as 5 after closing, is shown.
		bindHeader(item);
	}

	/**
	 * Opens a new popup each time; the detail view is passed through getViewInContainer before it
	 * is shown.
	 */
	private void showTicketInfo(final TicketItem item) {
		popupBuilder = new PopuView.Builder(me).create(new OnInitFinishiListener() {

			@Override
			public void finish(Context context) {
				popupBuilder.show(getViewInContainer(createInfoView(item, context)));
			}
		});
	}

 
	/**
	 * Carries the ticket, the rating action and the popup context, and asks for confirmation
	 * before closing on a click.
	 */
	class RateClickListener implements View.OnClickListener {

		private TicketItem item;
		private int action = 1;
		private Context context;

		public RateClickListener(TicketItem item, int action, Context context) {
			this.item = item;
			this.action = action;
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			confirmClose(context, action, item);

		}
	}

	/**
	 * Confirms before closeTicket sends the id and action. On success the status is set to 5
	 * locally, the list reloads, and the still-open detail popup hides its controls. The cancel
	 * button only closes the dialog.
	 */
	private void confirmClose(Context context, final int action, final TicketItem item) {
		final Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(ResourceHelper.getString(context, "ticket_close_notice"));
		dialog.setPositiveButton(ResourceHelper.getString(context, "user_ok"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				showLoadingDialog(context);
				TicketManager.closeTicket(item.getId(), action, new SupportCore.RequestCallback() {

					@Override
					public void onSuccess(){
						// Set before updateRateButtons so the status-5 branch hides the rating and
						// comment views.
						item.setStatus(5);
						showMainView();
						dismissLoadingDialog();
						Button com = (Button) findViewById(infoView, "mobilev2_337_ticket_com_with_support");
						if(com != null){
							com.setVisibility(View.GONE);
						}
						updateRateButtons(item);
					}

					@Override
					public void onFailure(Msg msg) {
						dismissLoadingDialog();
						logger.showError(msg.getMsg());
					}

				});

			}
		});
		dialog.setNegativeButton(ResourceHelper.getString(context, "user_cancel"), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {

			}
		});
		dialog.create().show();

	}
	
	/**
	 * The header reads app name, server name and role name joined by "|"; back finishes the
	 * activity.
	 */
	private void initTitleBar(){
		TextView game_info = (TextView) findViewById(containerView, "mobile_337_ticket_header_title");
		game_info.setText(Cutil.getAppName(me) +"|" +SupportCore.getServer_name()+"|"+SupportCore.getRole_name());
		ImageView back = (ImageView) findViewById(containerView, "mobilev2_337_back");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				me.finish();
				
			}
		});
	}
	private void showLoadingDialog(Context context) {
		// Each call makes a new dialog and the field keeps only the latest, so
		// dismissLoadingDialog closes only the last one shown.
		progressDialog = new ProgressDialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage("Loading...");
		progressDialog.show();
	}

	private void dismissLoadingDialog() {
		// The null and isShowing checks make a dismiss with no dialog showing harmless.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		// TicketManager is released only when the activity is finishing, not on an ordinary pause.
		if(isFinishing()){
			TicketManager.release();
		}
		super.onPause();
		
	}

	@Override
	protected void init() {
		containerView = LayoutInflater.from(me).inflate(ResourceHelper.getLayoutId(this, "mobilev2_337_ticket_core_container"), null);
		ticketType = SupportCore.payment;

		ticketParams = new HashMap<String, String>();
		
	}

	@Override
	protected void destory() {

	}
	
	// Joins the extra entries as "key:value" pairs separated by commas, URL-encoded
	private String encodeExtend() {
		// Example: {a=1, b=2} gives "a:1,b:2," then "a:1,b:2" after the last comma is cut, encoded
		// as "a%3A1%2Cb%3A2". Pair order follows HashMap iteration, and a null or empty map
		// returns "".
		String extend = "";
		if(extendParams != null && !extendParams.isEmpty()){
			String param = "";
			for (Entry<String, String> entry : extendParams.entrySet()) {
				param += entry.getKey() + ":" + entry.getValue()+",";
			}
			extend = URLEncoder.encode(param.substring(0, param.length()-1));
		}
		
		return extend;
	}

}

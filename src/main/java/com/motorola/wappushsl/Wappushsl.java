package com.motorola.wappushsl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class Wappushsl extends Activity
			implements DialogInterface.OnCancelListener,DialogInterface.OnClickListener
			   ,MenuItem.OnMenuItemClickListener{
	//database object
	private SlDbAdapter mDB;
	private ArrayList<SlElement> mUnreadSls;
	private SlUnreadAdapter mUnreadAdapter;

	//dialogs
	private AlertDialog mAskDlg;//open,save or discard
	private AlertDialog mErrorDlg=null;//whenever an error occur
	private AlertDialog mPickDlg;//list of unread
	private AlertDialog mDelconfirmDlg;//confirm delete all
	
	//boolean to tell if we are keeping the Pick dialog in onPause
	private boolean mKeepPickDlg=false;

	//variables
	private SlElement mCurAskSl;//the sl being asked
	private int mContextMenuAt=-1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("WapPushSL","======================================================================");
		Log.v("WapPushSL","Wappushsl::onCreate()");
		
		//open DB	
		mDB=new SlDbAdapter(this);
		
		//load all unread to array and keep
		mUnreadSls=mDB.loadAll();
		// A null list means the database could not be read; handleIntent is skipped and nothing is
		// shown.
		if(mUnreadSls==null){
			//failed to open DB
			//we can't continue meaningfully - exit
			
			Log.e("WapPushSL","Failed to open database - exiting");
			finish();
		}else{
			//success on DB and unread sl loading
			//continue.
	
			//build the array adapter we will need
			mUnreadAdapter=new SlUnreadAdapter(this,mUnreadSls);
			
			Log.v("WapPushSL","Wappushsl::onCreate()"
					+" current count="+mUnreadSls.size());
			
			//check for what we should do
			handleIntent(getIntent());//dont automatically finish - dialogs are showing
		}

	}
	
	private void handleIntent(Intent i){
		//dispatch on where the intent came from
		
		int intentSource = i.getIntExtra("INTENT_SOURCE",0);
		// INTENT_SOURCE is 1 after boot, 2 for an incoming message and 3 from the notification; if
		// it is missing it reads as 0 and the activity just finishes.
		switch(intentSource){
		case 1:
			Log.v("WapPushSL",
					"Wappushsl::handleIntent()"
					+" - INTENT_SOURCE_BOOT_COMPLETED");
			// After boot the notification is rebuilt from the stored list without the new-message
			// indication.
			doUpdateNotification(false);
			finish();
			break;
		case 2:
			Log.v("WapPushSL",
					"Wappushsl::handleIntent()"
					+" - INTENT_SOURCE_INCOMINGSL");
			
			// When SL_ACTION is missing it defaults to 5, which ranks 2 in isDuplicatedMessage.
			byte action = i.getByteExtra("SL_ACTION",
					SlParser.ACTION_EXECUTE_LOW_STR);
			String url = i.getStringExtra("SL_URL");
			SlElement sl=new SlElement(action,url);
			handleIncomingSL(sl);
			break;
		case 3:
			Log.v("WapPushSL",
					"Wappushsl::handleIntent()"
					+" - INTENT_SOURCE_NOTIFICATION");
			handleNotification(i);
			break;
		default:
			Log.v("WapPushSL",
					"Wappushsl::handleIntent()"
					+" - unknown intent???");
			finish();
			break;
		}
	}
	
	private void handleNotification(Intent i){
		Log.v("WapPushSL","Wappushsl::handleNotification()");

		String action=i.getAction();
		// Only ACTION_PICK opens the list. Any other action does nothing and does not finish, so
		// the activity stays open with no dialog.
		if(action!=null && action.equals(Intent.ACTION_PICK)){
			showUnreadListDialog();
		}else{
			Log.v("WapPushSL","Wappushsl::handleNotification()"
					+" unknown action ???");
		}
	}
	
	private void showUnreadListDialog(){
		Log.v("WapPushSL","Wappushsl::showUnreadDialog()");
		
		//prepare the dialog
		AlertDialog.Builder builder=new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_select_sl)
		.setAdapter(mUnreadAdapter,this)
		.setOnCancelListener(this);
		// The delete button reads "delete all" for two or more messages and "delete" for one; with
		// none, no dialog is built and mPickDlg is left as it was.
		if(mUnreadSls.size()>=2){
			builder.setPositiveButton(R.string.opt_deleteall,this);
		}else if(mUnreadSls.size()==1){
			builder.setPositiveButton(R.string.opt_delete,this);
		}else{
			//dont show - we are empty
			return;
		}
		if(mPickDlg!=null)mPickDlg.dismiss();//a redraw replaces the list still showing
		mPickDlg=builder.create();
		mPickDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				Log.v("WapPushSL","Wappushsl::onKey() keycode="+keyCode);
				// The search key is consumed; other keys, back included, get the default handling.
				if(keyCode==KeyEvent.KEYCODE_SEARCH)return true;
				return false;
			}
		} );

		mPickDlg.getListView().setOnCreateContextMenuListener(this);
		mPickDlg.show();
		
		Log.v("WapPushSL","Wappushsl::showUnreadDialog() done");
	}
	
	private void handleIncomingSL(SlElement sl){
		Log.v("WapPushSL","Wappushsl::handleIncomingSL()");
		
		//get setting
		String setting=SlSettingActivity.getSetting(this);
		
		//switch for setting		
		if(setting.equals("no")){
			//setting is NO - abort
			Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
					+" - setting is no");
				
			finish();
			return;
			
		}else if(sl.mAction == SlParser.ACTION_CACHE_STR){
			//regardless of setting, cache messages are ignored
			Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
					+" - cache message discarded");
			finish();
			return;
			
		}else if(isDuplicatedMessage(sl)==true){
			//already stored with same or higher action
			//abort
			finish();
			return;
		}else if(setting.equals("yes")){
				
			//setting is YES - go open immediately
			Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
					+" - setting is yes");
			// Under yes the message is opened at once and never stored, so the notification stays
			// as it was.
			if(doShowMessage(sl.mUrl)){
				//the message is not stored, so the notification
				//does not change. just finish()
				finish();
				return;
			}else{
				//something wrong happened
				//the error dialog finishes when closed. don't store either
				return;
			}
		}else if(setting.equals("save")){
			
			//setting is save - just store and update notification
			Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
					+" - setting is save");
			if(doSaveMessage(sl)){
				doUpdateNotification(true);
				finish();
			}
			return;
				
		}else if(setting.equals("ask")){
				
			//setting is ASK - save, and if not busy, then call
			//	showAskDialog()
			
			if(isUserBusy()==true){
				//we are busy - don't show, just store
				Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
						+" - setting is ask but busy");
				if(doSaveMessage(sl)){
					doUpdateNotification(true);
					finish();
				}
				return;
			}else{
				Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
						+" - setting is ask");

				//we are not busy - need to ask
				if(doSaveMessage(sl)){
					//with only the new message stored there is nothing
					//to update yet; the ask dialog decides later.
					if(mUnreadSls.size()>=2)doUpdateNotification(false);
					
					//make the dialog for ask
					showAskDialog(sl);
				}else{
					//failed to save. the error dialog finishes when closed
					return;
				}
			}
		}else{
			Log.v("WapPushSL","Wappushsl::handleIncomingSL()"
					+" - setting is ???");
			finish();
			return;
		}
	}
	
	
	//check if user is busy (aka. inCall) :
	private boolean isUserBusy(){
		Log.v("WapPushSL","Wappushsl::isUserBusy()");
		boolean result=false;
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		int tmstate = tm.getCallState();
		Log.v("WapPushSL","isUserBusy() - telephony state="+tmstate);
		
		// Ringing counts as busy as well as an active call; anything but idle stores the message
		// without asking.
		if(tmstate != TelephonyManager.CALL_STATE_IDLE){
			//busy in some way
			result=true;
		}
		
		return result;
	}
	
	private void showAskDialog(SlElement sl){
		Log.v("WapPushSL","Wappushsl::showAskDialog()");
		
		//store so we have access later
		mCurAskSl=sl;
		
		//building dialog
		String msg=String.format(
			getString(R.string.dialog_ask_the_message)
			,mCurAskSl.getUrl()
		);
		
		mAskDlg=new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_ask_title)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(msg)
		.setPositiveButton(R.string.opt_open, this)
		.setNeutralButton(R.string.opt_save, this)
		.setNegativeButton(R.string.opt_discard, this)
		.setOnCancelListener(this)
		.create();
		mAskDlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				Log.v("WapPushSL","Wappushsl::onKey() keycode="+keyCode);
				if(keyCode==KeyEvent.KEYCODE_SEARCH)return true;
				return false;
			}
		} );
		mAskDlg.show();
		
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		SlElement sl;
		
		Log.v("WapPushSL","Wappushsl::onClick()");
		if(dialog==mAskDlg){
			//this was for the ask dialog
			//first - update the global
			mAskDlg=null;
			
			if(which==DialogInterface.BUTTON_POSITIVE){
				//this was open
				Log.v("WapPushSL","Wappushsl::onClick() - open");

				//remove from DB and from stack, update notification
				doDeleteMessage(mCurAskSl);
				doUpdateNotification(false);
				// The message is already deleted before the browser starts, so a failure still
				// removes it; the error dialog finishes the activity.
				if(doShowMessage(mCurAskSl.mUrl)==false)return;//abort out for error
			}else if(which == DialogInterface.BUTTON_NEUTRAL){
				//this was save
				Log.v("WapPushSL","Wappushsl::onClick() - save");
				
				//message was already stored - just update notification
				//notify we need the toast
				doUpdateNotification(true);
			}else if(which == DialogInterface.BUTTON_NEGATIVE){
				//this was discard
				Log.v("WapPushSL","Wappushsl::onClick() - discard");
				
				doDeleteMessage(mCurAskSl);
				doUpdateNotification(false);
				
			}else{
				Log.v("WapPushSL","Wappushsl::onClick() - unknown");
			}

			Log.v("WapPushSL","Wappushsl::onClick() - bye");
			
			
			finish();
		}else if(dialog == mPickDlg){
			//this was for the unread one
			if(which == DialogInterface.BUTTON_POSITIVE){
				//delete all
				Log.v("WapPushSL","Wappushsl::onClick()"
						+" - unread messages list"
						+" - delete all selected"
						+" - show confirm");
				// The button click has already closed the list; it is rebuilt so it is visible
				// again when the user backs out of the confirm dialog.
				mPickDlg = null;
				showUnreadListDialog();//so user get feedback once he returns confirm screen
				
				AlertDialog.Builder builder=new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_ask_title)
				.setIcon(android.R.drawable.ic_delete)
				.setPositiveButton(R.string.opt_ok
						, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								//doit
								mDelconfirmDlg=null;
								mDB.deleteAll();
								mUnreadAdapter.clear();
								doCancelNotification();
								// Cancelling the list runs onCancel, which finishes the activity.
								mPickDlg.cancel();//this will trigger shutdown
								finish();
							}
						})
				.setNegativeButton(R.string.opt_no, this);
				if(mUnreadSls.size()>=2){
					builder.setMessage(R.string.msg_delete_all_sl);
				}else if(mUnreadSls.size()==1){
					builder.setMessage(R.string.msg_delete_this_sl);
				}else{
					//dont show confirm - we are empty
					return;
				}
				
				mDelconfirmDlg=builder.create();
				mDelconfirmDlg.show();
				
				//stop here. the listener we just created should already do everything needed
			}else{
				//pick one
				Log.v("WapPushSL","Wappushsl::onClick()"
						+" - unread messages list"
						+" - message selected");
				sl=mUnreadSls.get(which);
				boolean success=doShowMessage(sl.getUrl());//even if this failed the message is still deleted
				doDeleteMessage(sl);//remove from list
				
				//check if we are empty - if that the case, just finish.
				if(mUnreadSls.size()>0){
					doUpdateNotification(false);//since we did not add message, no popup
					Log.v("WapPushSL","Wappushsl::onMenuItemClick()"
							+" - will redraw unread list when back");
					// The tap closed the list, and this flag stops onPause from finishing while
					// the browser is in front; onResume shows the list again.
					mKeepPickDlg=true;//we will redraw the dialog list on resume() coming back
				}else{
					//list is empty = get rid of everything unread related
					mPickDlg.dismiss();
					mPickDlg=null;
					doCancelNotification();
					mKeepPickDlg=false;//no need
					// On a failed show the error dialog is still up and finishes the activity when
					// closed.
					if(success)finish();//otherwise the error dialog finishes when closed
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu,View v
									,ContextMenu.ContextMenuInfo menuInfo){
		
		super.onCreateContextMenu(menu,v,menuInfo);
		Log.v("WapPushSL","Wappushsl::onCreateContextMenu()");
		
		AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Kept so onMenuItemClick and the later delete confirm know which row was long-pressed;
		// the item ids 0 and 1 below are the cases matched there.
		mContextMenuAt=mi.position;
		menu.add(0, 0, 0, R.string.opt_show_this_sl)
		.setOnMenuItemClickListener(this);
		
		menu.add(0, 1, 0, R.string.opt_delete_selected_sl)
		.setOnMenuItemClickListener(this);
		
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item){
		Log.v("WapPushSL","Wappushsl::onMenuItemClick()");
		//this is from unread pick dialog
		if(mPickDlg==null || mContextMenuAt==-1){
			return false;
		}

		SlElement sl;
		boolean success;
		switch(item.getItemId()){
		case 0:
			//show selected
			Log.v("WapPushSL","Wappushsl::onMenuItemClick()"
					+" - open selected");
			sl=mUnreadSls.get(mContextMenuAt);
			success=doShowMessage(sl.getUrl());//even if this failed the message is still deleted
			doDeleteMessage(sl);//remove from list
			
			//check if we are empty - if that the case, just finish.
			if(mUnreadSls.size()>0){
				doUpdateNotification(false);//since we did not add message, no popup
				Log.v("WapPushSL","Wappushsl::onMenuItemClick()"
						+" - will redraw unread list when back");
				mKeepPickDlg=true;//we will redraw the dialog list on resume() coming back
			}else{
				//list is empty = get rid of everything unread related
				mPickDlg.dismiss();
				mPickDlg=null;
				doCancelNotification();
				mKeepPickDlg=false;//no need
				if(success)finish();//otherwise the error dialog finishes when closed
			}
			return true;
		case 1:
			//delete selected
			Log.v("WapPushSL","Wappushsl::onMenuItemClick()"
					+" - delete selected");
			new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_ask_title)
			.setIcon(android.R.drawable.ic_delete)
			.setMessage(R.string.msg_delete_this_sl)
			.setPositiveButton(R.string.opt_ok,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.v("WapPushSL","Wappushsl::onMenuItemClick()"
									+" - delete confirmed");
							// The row is read again when OK is pressed, using the position saved
							// when the menu opened.
							SlElement sl=mUnreadSls.get(mContextMenuAt);
							doDeleteMessage(sl);
							
							if(mUnreadSls.size()>0){
								//still something in the list
								doUpdateNotification(false);//dont pop up
								showUnreadListDialog();//redraw w/o deleted
								mKeepPickDlg=true;//so we later draw on top of it
							}else{
								//list is empty. we hopefully was showing
								//the list, so we need to erase it,
								//and cancel notif.
								mPickDlg.dismiss();
								mPickDlg=null;
								doCancelNotification();
								mKeepPickDlg=false;//no need
								finish();
							}
						}
					})
			.setNegativeButton(R.string.opt_no, this)
			.show();
			return true;
		default:
			//unknown
			return false;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		Log.v("WapPushSL","Wappushsl::onCancel()");
		
		// Backing out of the ask dialog counts as save, because the message was already stored.
		if(dialog == mAskDlg){
			//user pressed back, or dialog is otherwise being killed.
			Log.v("WapPushSL","Wappushsl::onCancel()"
					+" on open/save/discard - saving message");
			mAskDlg=null;
			
			//message already saved - just update notification
			doUpdateNotification(true);
		}
		// Cancelling any dialog ends the activity.
		finish();
	}

	@Override
	protected void onPause(){
		super.onPause();
		Log.v("WapPushSL","Wappushsl::onPause()");
		
		//since we are now out, we need to get rid of any potential dialog, so we dont love in a zombie state
		//no matter what dialog we get, at least the ask dialog need to save the new message if we kill it
		if(mAskDlg!=null){
			Log.v("WapPushSL","Wappushsl::onPause()"
					+" dismissing open/save/discard - saving message");
			mAskDlg.dismiss();
			mAskDlg=null;
			
			//message as already been saved - update the notification
			doUpdateNotification(true);
		}
		// Unless the user stepped out to read or delete a message from the list, every dialog is
		// dropped and the activity finishes, so nothing is left showing after it loses focus.
		if(mKeepPickDlg==false){
			//this is true only when the user left to read or delete an sl from
			//the list, not when the user is just going out
			//so we should dismiss other dialogs
			if(mPickDlg!=null){
				Log.v("WapPushSL","Wappushsl::onPause()"
						+" dismissing unread list dialog");
				mPickDlg.dismiss();
				mPickDlg=null;
			}
			if(mDelconfirmDlg!=null){
				Log.v("WapPushSL","Wappushsl::onPause()"
						+" dismissing unread delete confirm dialog");
				mDelconfirmDlg.dismiss();
				mDelconfirmDlg=null;
			}
			if(mErrorDlg!=null){
				Log.v("WapPushSL","Wappushsl::onPause()"
						+" dismissing error dialog");
				mErrorDlg.dismiss();
				mErrorDlg=null;
			}
			
			//make sure we are finishing
			if(isFinishing()!=true)finish();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.v("WapPushSL","Wappushsl::onResume()");
		
		//show unread dialog back when we come back after any sl read/delete operation
		if(mKeepPickDlg==true){
			showUnreadListDialog();
			mKeepPickDlg=false;//no need
		}
	}
	
	/**
	 * Returns true only when a browser intent went out. On false an error dialog is showing, and
	 * it finishes the activity when closed, so callers must return without calling finish().
	 */
	private boolean doShowMessage(String url){
		boolean result=false;
		Log.v("WapPushSL","Wappushsl::doShowMessage()");
		
		//this return true is an intent was sent out - otherwise shows dialog
		
		Uri uri=(url!=null)?Uri.parse(url):null;
		if(uri!=null && isWebUri(uri)){
			Log.v("WapPushSL","Wappushsl::doShowMessage()"
					+" uri="+uri.toString());
			Intent brwIntent = new Intent(Intent.ACTION_VIEW, uri);
			brwIntent.addCategory(Intent.CATEGORY_BROWSABLE);
			try{
				startActivity(brwIntent);
				result=true;
			}catch(Exception e){
				showErrorDialog(R.string.msg_no_browser);
			}
		}else{
			showErrorDialog(R.string.msg_no_browser);
		}
		
		return result;
	}
	
	private static boolean isWebUri(Uri uri){
		String scheme=uri.getScheme();
		return scheme!=null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}
	
	/**
	 * Adds to the adapter, which holds mUnreadSls, then to the database; the count logged after
	 * this reads the list.
	 */
	private boolean doSaveMessage(SlElement sl){
		Log.v("WapPushSL","Wappushsl::doSaveMessage()"
				+" old count="+mUnreadSls.size());
		
		try{
			mUnreadAdapter.add(sl);
			mDB.insert(sl);
		}catch(Exception e){
			//Store saving failed. show fatal
			showErrorDialog(R.string.msg_sl_save_failed);
			return false;
		}
		Log.v("WapPushSL","Wappushsl::doSaveMessage()"
				+" saved new count="+mUnreadSls.size());
		return true;
	}
	
	/**
	 * Only one error dialog is kept; a new one replaces the old. Both OK and cancel finish the
	 * activity.
	 */
	private void showErrorDialog(int msg){
		Log.v("WapPushSL","Wappushsl::showErrorDialog()");
		
		//check if there is another error dialog showing
		if(mErrorDlg!=null){
			Log.v("WapPushSL","Wappushsl::showErrorDialog()"
					+" dismissing old error dialog");
			//remove old dialog
			mErrorDlg.dismiss();
			mErrorDlg=null;
			
			//we could go out - but just continue, the chance of this getting faster
			//than the user reading the first one is very slim
		}
		
		//build and show
		mErrorDlg=new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_error_title)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(msg)
		.setPositiveButton(R.string.opt_ok
				, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v("WapPushSL","Wappushsl::showErrorDialog()"
						+" - ok selected, finishing");
				finish();
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.v("WapPushSL","Wappushsl::showErrorDialog()"
						+" - canceled, finishing");
				finish();
			}
		})
		.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_SEARCH)return true;
				return false;
			}
		} )
		.show();
		Log.e("WapPushSL","Error: "+getString(msg));
	}

	/**
	 * Ranks a message by its action so a repeat of a stored URL can be judged: action 7 ranks 1, 6
	 * ranks 3, and 5 or any other value ranks 2. Returns true whenever the URL is already stored,
	 * whether the stored copy was replaced or the new one dropped, so the caller must not save it
	 * again.
	 */
	private boolean isDuplicatedMessage(SlElement newsl){
		Log.v("WapPushSL","Wappushsl::isDuplicatedMessage()");
		
		//check if a message with the same url is already stored.
		//a repeat with higher precedence replaces the stored one
		
		int newPreced;
		switch(newsl.mAction){
		case SlParser.ACTION_CACHE_STR:
			newPreced=1;
			break;
		case SlParser.ACTION_EXECUTE_HIGH_STR:
			newPreced=3;
			break;
		case SlParser.ACTION_EXECUTE_LOW_STR:
		default:
			//default is 2
			newPreced=2;
			break;
		}
		
		int oldPreced;
		int count=mUnreadSls.size();
		for(int i=0;i<count;i++){
			//check if we found for repeat
			SlElement oldsl=mUnreadSls.get(i);
			if(newsl.mUrl.equals(oldsl.getUrl())){
				switch(oldsl.getAction()){
				case SlParser.ACTION_CACHE_STR:
					oldPreced=1;
					break;
				case SlParser.ACTION_EXECUTE_HIGH_STR:
					oldPreced=3;
					break;
				case SlParser.ACTION_EXECUTE_LOW_STR:
				default:
					//default is 2
					oldPreced=2;
					break;
				}
				
				// Only a strictly higher rank replaces the stored copy; for example a 6 (rank 3)
				// replaces a stored 5 (rank 2), but a second 5 is dropped. The replacement is
				// saved and the notification updated here, so the caller only has to finish.
				if(newPreced > oldPreced){
					//higher precedence. we need to replace
					Log.v("WapPushSL","Wappushsl::isDuplicatedMessage()"
							+" replacing execute-low message");
					//kill repeat
					doDeleteMessage(oldsl);
					
					//store current
					if(doSaveMessage(newsl)){
						//new storage happened - do update with indication
						doUpdateNotification(true);
					}else{
						//store failed
						//we killed the old one - so just update notif
						doUpdateNotification(false);
					}
					
				}else{
					//matched precedent and lower
					Log.v("WapPushSL","Wappushsl::isDuplicatedMessage()"
							+" skipping duplicated message");
				}
				
				return true;
			}
		}
		
		//if we get here, then it was not duplicated in the DB
		
		return false;
	}

	private void doUpdateNotification(boolean isNew){
		Log.v("WapPushSL","Wappushsl::doUpdateNotification()"
				+" count="+mUnreadSls.size()
				+" isNew="+isNew
		);
		
		SlNotifier.sendNotification(this, mUnreadSls, isNew);
	}
	
	private void doCancelNotification(){
		Log.v("WapPushSL","Wappushsl::doCancelNotification()");
		
		SlNotifier.cancelNotification(this);
	}
	
	private void doDeleteMessage(SlElement sl){
		Log.v("WapPushSL","Wappushsl::doDeleteMessage()"
				+" old count="+mUnreadSls.size()
		);
		
		// With an empty list nothing is touched, not even the database; callers update the
		// notification themselves.
		if(mUnreadSls.size()==0){
			Log.v("WapPushSL","Wappushsl::doDeleteMessage()"
					+" attempted to delete message while zero stored");
			//no notif update, no toast
			return;
		}else{
			//remove from DB
			mDB.delete(sl);
			
			//remove from the adapter, which also removes it from the list
			mUnreadAdapter.remove(sl);
			
			//notification udpate happen outside this method
			Log.v("WapPushSL","Wappushsl::doDeleteMessage()"
					+" new count="+mUnreadSls.size()
			);
		}
	}
	
}

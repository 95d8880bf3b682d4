/*
 * Shows forum newsfeed posts in a list and turns taps on a row into server calls. getView binds
 * the author, body, counts, relative time and love state, tinted with the church theme when a
 * profile is set and gray otherwise. It also wires three listeners: the nickname fetches that
 * user's profile into a dialog, the reply icon starts a reply, and the love icon sends a love
 * request and raises the local count on success. The dialog from showSetUp is editable only for
 * the viewer's own posts, and saving it stores the returned user id and a login flag.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.rey.material.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.fragments.views.ForumFragment;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.forum.NewsfeedItem;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ForumHelper;
import ng.echurch.mobile.android_eng.engine.helpers.ion.ProfileHelper;
import ng.echurch.mobile.android_eng.misc.AppKeyManager;
import ng.echurch.mobile.android_eng.misc.AppUserManager;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class NewsFeedAdapter extends ArrayAdapter<NewsfeedItem> {
	private Context ctx;
	private int res;
	private ArrayList<NewsfeedItem> data;
	private BaseChurchProfile bcp;
	/**
	 * Set by showSetUp from GCM registration, or to an empty string when registration throws. The
	 * update button reads it later when it sends the profile.
	 */
	String gcm_id;

	/**
	 * ArrayAdapter keeps this same list reference, so adding to or clearing data here changes what
	 * the adapter counts and shows.
	 */
	public NewsFeedAdapter(Context context, int resource,
			ArrayList<NewsfeedItem> objects) {
		super(context, resource, objects);
		ctx = context;
		res = resource;
		data = objects;
	}

	public void setBaseProfile(BaseChurchProfile bcp) {
		this.bcp = bcp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		final ViewHolder holder = new ViewHolder();
		// A recycled row is reused as it is, and every text, icon and listener below is assigned
		// again for the current item.
		if (row == null) {
			row = ((LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(res, parent, false);
		}

		final NewsfeedItem object = getItem(position);

		holder.ic_love = ButterKnife.findById(row, R.id.ic_love);
		holder.ic_reply = ButterKnife.findById(row, R.id.ic_reply);
		holder.tCreator = ButterKnife.findById(row, R.id.tCreator);
		holder.tBody = ButterKnife.findById(row, R.id.tBody);
		holder.timeCreated = ButterKnife.findById(row, R.id.timeCreated);
		holder.loveCount = ButterKnife.findById(row, R.id.love_count);
		holder.replyCount = ButterKnife.findById(row, R.id.reply_count);


		holder.replyCount.setText(object.getReply_count());
		holder.loveCount.setText(object.getLove());
		holder.tCreator.setText("@" +object.getOwner().getNickname());
		holder.tBody.setText(object.getBody());

		// The love listener's success path sets this flag, so the redraw it triggers shows the
		// loved icon.
		if (object.isLoved()) {
			holder.ic_love.setImageResource(R.drawable.loved);
		} else {
			holder.ic_love.setImageResource(R.drawable.love_count);
		}

		// A timestamp that fails to parse is only logged, and the rest of the row is still bound
		// and returned.
		try {
			holder.timeCreated.setText(DateUtils.getRelativeTimeSpanString(TimeParser.getTime(object.getCreated_at())));
		} catch (Exception e) {
			e.printStackTrace();
		}


		// Without a profile, only the two icons are tinted gray and the count texts keep the
		// layout's colour.
		if (bcp != null) {
			holder.ic_love.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
			holder.ic_reply.setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);

			holder.replyCount.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
			holder.loveCount.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
		} else {
			holder.ic_reply.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			holder.ic_love.getDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
		}

		// Opens the author's profile. A progress dialog covers the request, and the callback
		// dismisses it whether the request succeeds or fails.
		holder.tCreator.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ProgressDialog pdiag = new ProgressDialog(view.getContext());
				pdiag.setMessage("One second....");
				pdiag.show();

				Log.i("data", object.getOwner().getId());
				new ProfileHelper(view.getContext()).getUserProfile(object.getOwner().getId(), new AppKeyManager(view.getContext()), new FutureCallback<JsonObject>() {

					@Override
					public void onCompleted(Exception ex, JsonObject result) {
						pdiag.dismiss();
						if (ex == null && result!=null) {
							// A reply without a "data" object counts as a failure. With one, the
							// dialog opens, and isMine decides whether its fields can be edited.
							if (result.has("data")) {
								showSetUp(result.getAsJsonObject("data"), object, bcp, object.isMine());
							} else {
								Toast.makeText(getContext(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Log.e("error", "Call failed");

							if (ex != null) {
								ex.printStackTrace();
							}

							Toast.makeText(getContext(), "Something went wrong, please try again!", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});

		holder.ic_reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Starts a reply tied to this post's id and addressed to its author's nickname,
				// under the current church profile, which may be null.
				ForumFragment.createPost(view.getContext(), bcp, object.getId(), object.getOwner().getNickname());
			}
		});

		holder.ic_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Any error, null result or missing "data" gives a generic toast. A "data" object
				// whose status is false shows the server's own message and leaves the item
				// unchanged.
				ForumHelper.lovePost(view.getContext(), object.getId(), new FutureCallback<JsonObject>() {
					@Override
					public void onCompleted(Exception ex, JsonObject result) {
						Context ctx = view.getContext();
						if (ex == null) {
							if (result != null) {
								if (result.has("data")) {
									// Inside "data", "status" and "message" are read without
									// checks, so the server must send both.
									if (result.getAsJsonObject("data").get("status").getAsBoolean()) {
										Toast.makeText(ctx, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();
										// The item itself is marked loved and its count raised, so
										// "4" becomes "5"; the list then redraws whichever row
										// shows it now. This requires love to hold a plain integer.
										object.setIsLoved(true);
										object.setLove(String.valueOf(Integer.parseInt(object.getLove()) + 1));
										notifyDataSetChanged();
									} else {
										Toast.makeText(ctx, result.getAsJsonObject("data").get("message").getAsString(), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
							}
						} else {
							ex.printStackTrace();

							Toast.makeText(ctx, "Something went wrong! Try again.", Toast.LENGTH_SHORT).show();
						}


					}
				});
			}
		});

		return row;
	}

	/**
	 * Appends to the shared list and redraws, so items show in the order they are added.
	 */
	public void addNewsFeedItem(NewsfeedItem item) {
		data.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Both calls empty the list that ArrayAdapter holds, and notifyDataSetChanged then redraws the
	 * list as empty.
	 */
	public void clearData() {
		data.clear();
		clear();
		notifyDataSetChanged();
	}

	@Override
	public NewsfeedItem getItem(int position) {
		return data.get(position);
	}

	private class ViewHolder {
		TextView tCreator;
		TextView tBody;

		TextView loveCount;
		TextView replyCount;

		ImageView ic_love;
		ImageView ic_reply;

		TextView timeCreated;
	}

	/**
	 * Builds a profile dialog for the post's owner from the "data" JSON. The form is inflated into
	 * a FrameLayout that is already the dialog's view, so the fields exist before show. setEnabled
	 * receives isMine from the caller and makes the form read-only when false.
	 */
	private void showSetUp(JsonObject data, final NewsfeedItem object, final BaseChurchProfile bcp, boolean setEnabled) {
		// The device id is read once here and captured by the update listener for the save
		// request.
		final String device_id = PhoneUtil.getInstance(getContext()).getUniqueId();
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		FrameLayout frameLayout = new FrameLayout(getContext());
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT
		));
		builder.setTitle("Profile")
				.setCancelable(true)
				.setMessage("Here's his profile!")
				.setView(frameLayout);

		final AlertDialog dialog = builder.create();
		LayoutInflater inflater = dialog.getLayoutInflater();
		// Inflating with frameLayout as the parent attaches the form to it and returns that frame,
		// so the findById lookups below search inside the form.
		View rootView = inflater.inflate(R.layout.view_enter_user_details, frameLayout);
		final EditText eFullName = ButterKnife.findById(rootView, R.id.enterName);
		final EditText eNumber = ButterKnife.findById(rootView, R.id.enterNumber);
		final EditText eNickName = ButterKnife.findById(rootView, R.id.nickName);
		final EditText eBirthday = ButterKnife.findById(rootView, R.id.enterBirthday);
		final EditText eEmail = ButterKnife.findById(rootView, R.id.eEmail);
		final Spinner eSex = ButterKnife.findById(rootView, R.id.enterSex);
		final Spinner eRelationShip = ButterKnife.findById(rootView, R.id.enterRelationShip);
		// Saved values come straight from these lists, and the matching below uses exact equality,
		// so the entries must be spelled as the server sends them.
		final ArrayAdapter<String> aSexAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, Arrays.asList("MALE", "FEMALE"));

		aSexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eSex.setAdapter(aSexAdapter);
		final ArrayAdapter<String> aRelAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, Arrays.asList("SINGLE", "MARRIED", "DIVORCED", "WIDOW", "WIDOWER", "OPEN RELATIONSHIP", "OTHERS"));

		aRelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		eRelationShip.setAdapter(aRelAdapter);

		if (data != null) {
			Log.i("Data", data.toString());

			// JSON nulls fall back to other values: a null name shows "NOT YET SET", a null
			// nickname uses the post owner's nickname, and a null phone number uses this device's
			// number.
			if (data.get("name").isJsonNull()) {
				eFullName.setText("NOT YET SET");
			} else {
				eFullName.setText(data.get("name").getAsString());
			}

			if (data.get("nickname").isJsonNull()) {
				eNickName.setText(object.getOwner().getNickname());
			} else {
				eNickName.setText(data.get("nickname").getAsString());
			}

			if (data.get("phone_number").isJsonNull()) {
				eNumber.setText(PhoneUtil.getInstance(getContext()).getPhoneNumber());
			} else {
				eNumber.setText(data.get("phone_number").getAsString());
			}

			// Birthday, email, gender and relationship status have no null check, so the response
			// must carry each as a string, or getAsString throws.
			eBirthday.setText(data.get("birthday").getAsString());
			eEmail.setText(data.get("email").getAsString());

			// getPosition returns -1 for a value that is not in the list, and that falls back to
			// the first entry. A gender of "male" in lower case is not found, so "MALE" is
			// selected.
			int pos = aSexAdapter.getPosition(data.get("gender").getAsString());

			eSex.setSelection((pos < 0) ? 0 : pos);

			pos = aRelAdapter.getPosition(data.get("relationship_status").getAsString());

			eRelationShip.setSelection((pos < 0) ? 0 : pos);
		}

		final Button updateButton = ButterKnife.findById(rootView, R.id.updateProfile);
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());

		try {
			// Registration runs when the dialog is built, before the user taps update. On
			// IOException the empty id is sent instead.
			gcm_id = gcm.register("YOUR_GCM_SENDER_ID");
		} catch (IOException e) {
			gcm_id = "";
			e.printStackTrace();
		}

		updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ProgressDialog pdiag = new ProgressDialog(getContext());
				pdiag.setMessage("Updating your profile, please wait....");

				String fullName = eFullName.getText().toString().trim();
				String phoneNumber = eNumber.getText().toString().trim();
				String birthday = eBirthday.getText().toString().trim();
				String sex = aSexAdapter.getItem(eSex.getSelectedItemPosition());
				String relationship = aRelAdapter.getItem(eRelationShip.getSelectedItemPosition());
				String nickName = eNickName.getText().toString().trim();
				String email = eEmail.getText().toString().trim();

				// verData returns 0 when all fields are valid, 1 for a badly formatted birthday
				// and 2 when a required field is empty. Email is not checked, so it may be sent
				// empty.
				int verData = verData(fullName, nickName, phoneNumber, birthday);

				if (verData == 0) {
					pdiag.show();
					new ProfileHelper(getContext()).saveUserProfile(
							device_id,
							fullName,
							phoneNumber,
							birthday,
							sex,
							nickName,
							relationship,
							gcm_id,
							bcp != null ? bcp.getChurch_id() : null,
							email,
							new AppKeyManager(getContext()),
							new FutureCallback<JsonObject>() {
								@Override
								public void onCompleted(Exception e, JsonObject result) {
									pdiag.dismiss();
									Log.i("Result", String.valueOf(result));
									// Success needs no error, a non-null result and a "data"
									// object. That object's "id" becomes the stored app user id
									// before the login flag is set.
									if (e == null && result != null) {
										if (result.has("data")) {
											Toast.makeText(getContext(), "Profile updated successfully! \nThanks!", Toast.LENGTH_SHORT).show();

											JsonObject data = result.getAsJsonObject("data");
											AppUserManager auM = new AppUserManager(getContext());
											auM.saveAppUserId(data.get("id").getAsString());
											saveProfileState();

										} else {
											Toast.makeText(getContext(), "Something bad happened! Please try again.", Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getContext(), "Network error! Please try again.", Toast.LENGTH_SHORT).show();
									}
								}
							});
				} else if (verData == 1) {
					Toast.makeText(getContext(), "Invalid Birthday format", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), "One or more of the fields is empty", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// For someone else's post the form becomes a read-only view: inputs are disabled, helper
		// text is cleared and the update button is removed.
		if (!setEnabled) {
			eFullName.setEnabled(false);
			eFullName.setHelper("");

			eNickName.setEnabled(false);
			eNickName.setHelper("");

			eNumber.setEnabled(false);
			eNumber.setHelper("");

			eEmail.setEnabled(false);
			eEmail.setHelper("");

			eBirthday.setEnabled(false);
			eBirthday.setHelper("");

			eSex.setEnabled(false);
			eRelationShip.setEnabled(false);

			updateButton.setVisibility(View.GONE);
		}

		dialog.show();
	}

	public void saveProfileState() {
		// Writes LOGIN_KEY as true in the private "ECHURCH" preferences. commit writes
		// synchronously.
		SharedPreferences.Editor editor = getContext().getSharedPreferences("ECHURCH", Context.MODE_PRIVATE).edit();
		editor.putBoolean("LOGIN_KEY", true);
		editor.commit();
	}

	/**
	 * The empty checks run first, so a blank birthday returns 2, not 1.
	 */
	private int verData(String fullName, String nickName, String phoneNumber, String birthday) {
		if (TextUtils.isEmpty(fullName) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(birthday)) {
			return 2;
		} else if (!Pattern.compile("^(19|20)\\d\\d[- /.](0[1-9]|1[012])[- /.](0[1-9]|[12][0-9]|3[01])$").matcher(birthday).matches()) {
			return 1;
		} else {
			return 0;
		}
	}

}

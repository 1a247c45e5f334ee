/*
 * Lets the user create a device contact or edit an existing one: display name, company, a single
 * email, a list of phone rows and an avatar. onCreateView reads the fragment arguments into
 * contact, newSipAddress and sipAddress, fills the fields and builds the number table through
 * populateNumbers, which registers one PhoneNumberEntry per row in numberRows; text watchers and
 * type popups keep those entries current. The avatar goes from buildAvatarMenu through a
 * permission check to the file chooser or the camera, then a crop, then setAvatar. Tapping OK
 * validates the name, calls hasChanged on each entry and starts SaveContactTask, which sends one
 * ContentProviderOperation batch to the contacts provider and finishes the activity on success.
 */
package com.nh.tadu.contacts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.nh.LogManager;
import com.nh.tadu.Application;
import com.nh.tadu.FileChooser.CropImageIntentBuilder;
import com.nh.tadu.FileChooser.FileChooserActivity;
import com.nh.tadu.FileChooser.ImageManager;
import com.nh.tadu.R;
import com.nh.tadu.chatbackground.DisplaynameContactsLoader;
import com.nh.tadu.compatibility.ApiFivePlus;
import com.nh.tadu.compatibility.Compatibility;
import com.nh.tadu.contacts.contactLoader.ContactLoad;
import com.nh.tadu.contacts.contactLoader.ContactPhone;
import com.nh.tadu.databases.manager.RawContactManager;
import com.nh.tadu.entity.ImageEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nh.tadu.platform.ContactManager;
import com.nh.tadu.utils.TaldazoStringUtils;
import com.nh.tadu.utils.TaldazoUtils;
import com.nh.tadu.utils.FileUtils;
import com.nh.tadu.utils.TaskHelper;
import com.nh.tadu.utils.ToastHelper;
import com.nh.tadu.widgets.IconContextMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditContactFragment extends Fragment implements OnClickListener {
    /**
     * Contact being edited, read from the "Contact" argument. Null means a new contact, and
     * SaveContactTask uses this null check to choose between updating and inserting.
     */
    private ContactLoad contact;
    private String contactId;
	private View rootView;
	private View saveButton;
	/**
	 * Starts true. onCreateView then applies the arguments in order, so a "SipAddress" argument
	 * sets it to true even when a "Contact" was also given.
	 */
	private boolean isNewContact = true;
	private LayoutInflater inflater;
	public static String mGroup;
	/**
	 * newSipAddress is added as a row to an existing contact's numbers when no stored number
	 * equals it; sipAddress seeds a row for a new contact. populateNumbers strips "sip:" from both
	 * before building the row.
	 */
	private String newSipAddress, sipAddress;
	/**
	 * Phone numbers of the loaded contact; populateNumbers builds one edit row from each non-null
	 * number.
	 */
	private List<ContactPhone> numbers;
	private Dialog menuDialog;
	/**
	 * Uri given to the media scanner, and used as the crop source when the chooser result arrives
	 * without an intent.
	 */
	private Uri pendingUri;
    /**
     * avatarPath is the file of the cropped avatar, compressed to PNG on save; avatarBitmap is a
     * decoded picture. Either one being non-null makes buildAvatarMenu offer the remove item.
     */
    private String avatarPath;
    private Bitmap avatarBitmap;
    private ImageView pictureView;
    /**
     * Output target handed to the camera. It stays null when the image file could not be created,
     * and onActivityResult then shows the not-found toast for code 3.
     */
    private Uri cameraOutputUri;
    private EditText nameEdit;
    private String company, email;
    private EditText emailEdit;
    private EditText companyEdit;
    /**
     * One entry per visible phone or SIP row, in the order rows were added. Rows the user deletes
     * are taken out of this list, and SaveContactTask writes numbers only from the entries left in
     * it.
     */
    private List<PhoneNumberEntry> numberRows;
    private InputMethodManager inputMethodManager;

    private int nextRowIndex = -1;
    /**
     * Set by removeAvatar and cleared by setAvatar. When true and the contact already has a photo,
     * the save replaces it with an empty byte array.
     */
    private boolean avatarRemoved = false;
    /**
     * App preferences; the save task sets the contact-changed flag here after a successful batch.
     */
    private SharedPreferences prefs;
    /**
     * Builds the form. Arguments are read first because isNewContact decides the title and whether
     * the fields are prefilled. The picture is decoded into avatarBitmap before buildAvatarMenu,
     * so the menu already offers removal for a contact with a photo. populateNumbers resets
     * numberRows, so it runs before any row can be created.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		this.inflater = inflater;

		 prefs = Application.getInstance().getPref();
		rootView = inflater.inflate(R.layout.edit_contact, container, false);
		contact = null;
		
        Bundle args = getArguments();
        if(args != null){
            contact = (ContactLoad)args.getSerializable("Contact");
            if (contact != null) {
                isNewContact = false;
                contactId = contact.id;
                numbers = contact.numbers;
            }
            newSipAddress = getArguments().getString("NewSipAdress");
            if (newSipAddress !=null) {
                isNewContact = false;
            }
            sipAddress = getArguments().getString("SipAddress");
            if (sipAddress != null) {
                isNewContact = true;
            }
        }
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		TextView title = rootView.findViewById(R.id.contact_add_edit_title);
		if (isNewContact) {
			title.setText(R.string.new_contact);
		} else {
			title.setText(R.string.edit_contact_text);
		}
		LinearLayout cancel = rootView.findViewById(R.id.layout_cancel);
		cancel.setOnClickListener(this);
		saveButton = rootView.findViewById(R.id.layout_ok);
		saveButton.setOnClickListener(this);

        nameEdit = rootView.findViewById(R.id.et_fullmane);
        nameEdit.setOnClickListener(this);
        // Keeps the save button enabled and visible only while the name has at least one
        // character; the OK handler still rejects a name made only of spaces.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(nameEdit.getText().length()>0){
                    saveButton.setEnabled(true);
                    saveButton.setVisibility(View.VISIBLE);
                }
                else{
                    saveButton.setEnabled(false);
                    saveButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
            companyEdit = rootView.findViewById(R.id.contactCompany);
            emailEdit = rootView.findViewById(R.id.contact_detail_email);

            if (!isNewContact) {
                company = contact.company;
                // Only the first stored email is edited; a null or empty list leaves the field
                // blank.
                email = contact.emails == null || contact.emails.isEmpty()? "" : (contact.emails.get(0).address);

                if (contact != null)
                    nameEdit.setText(contact.name);

                if(company != null && company.length() > 0)
                    companyEdit.setText(company);

                if(email != null && email.length() > 0)
                    emailEdit.setText(email);
            }


		pictureView = rootView.findViewById(R.id.contactPicture);

        if (contact != null) {
            // The decoded bitmap only feeds avatarBitmap, which controls the remove item in the
            // avatar menu; an OutOfMemoryError is swallowed and leaves it null.
            InputStream input = Compatibility.getContactPictureInputStream(getActivity().getContentResolver(), contact.id);
            try {
                avatarBitmap = BitmapFactory.decodeStream(input);
            } catch (OutOfMemoryError e) {
            }

            ImageLoader.getInstance().displayImage("contactid://" + contact.id, pictureView,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.drawable.default_avatar)
                            .resetViewBeforeLoading(true)
                            .showImageForEmptyUri(R.drawable.default_avatar)
                            .showImageOnFail(R.drawable.default_avatar)
                            .cacheInMemory(true).cacheOnDisk(false)
                            .considerExifParams(true).build());
        } else {
            pictureView.setImageResource(R.drawable.default_avatar);
        }
        // A tap on the picture reaches onClick, which shows menuDialog.
        pictureView.setOnClickListener(this);

		// populateNumbers uses contact to choose between the contact's stored numbers and a single
		// SIP row for a new contact.
		TableLayout numbersControl = rootView.findViewById(R.id.controls);
        populateNumbers(numbersControl, contact);

		buildAvatarMenu();
        nameEdit.requestFocus();


		return rootView;
	}

    /**
     * menuDialog is created by buildAvatarMenu, which onCreateView calls before returning the
     * view, so it exists by the time the picture can be tapped.
     */
    private void showAvatarMenu() {
        menuDialog.show();
    }

    /**
     * Deletes the current avatar file and clears both avatar fields; the flag tells
     * SaveContactTask to blank an existing photo rather than leave it. The menu caller rebuilds
     * the menu afterwards so the remove item disappears.
     */
    private void removeAvatar() {
        FileUtils.DeleteFile(avatarPath);
        avatarPath = null;
        avatarBitmap = null;
        avatarRemoved = true;
        pictureView.setImageResource(R.drawable.default_avatar);
    }

	/**
	 * Launches the camera with request code 3, writing into a new file from createImageFile. From
	 * Lollipop on the file is shared through FileProvider under the package name plus ".provider";
	 * older versions pass a plain file uri. If the file cannot be created, cameraOutputUri stays
	 * null and the camera is still started; onActivityResult then reports that no image was found.
	 */
	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            cameraOutputUri = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    cameraOutputUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getApplicationContext().getPackageName() + ".provider",
                            createImageFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    cameraOutputUri = Uri.fromFile(createImageFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutputUri);
            startActivityForResult(intent, 3);
		} else {
			// Shown when no installed app handles ACTION_IMAGE_CAPTURE.
			ToastHelper.showLongToast(getActivity(), "Không tìm thấy camera");
		}
	}

	/**
	 * Rebuilds menuDialog from scratch each time. Item 35, remove, is added only while avatarPath
	 * or avatarBitmap is set, which is why this runs again after a removal and after a crop. Item
	 * ids 33, 34 and 35 are matched in the click listener below.
	 */
	private void buildAvatarMenu() {
		IconContextMenu iconMenu = new IconContextMenu(getActivity(), 1235);
		iconMenu.addItem(getResources(), getString(R.string.gallery_text), R.drawable.ic_gallery, 33);
		iconMenu.addItem(getResources(), getString(R.string.camera_text), R.drawable.ic_camera, 34);
		if (avatarPath != null || avatarBitmap != null) {
			iconMenu.addItem(getResources(), getString(R.string.remove_avatar_text), R.drawable.icon_delete_conversation, 35);
		}

		menuDialog = iconMenu.createMenu(null);
		iconMenu.setOnClickListener(new IconContextMenu.IconContextMenuOnClickListener() {
			@Override
			public void onClick(int which) {
				menuDialog.dismiss();
				switch (which) {
					case 33:
                        // The check returns true when it had to request permissions; in that case
                        // the chooser is opened later from onRequestPermissionsResult with code 2
                        // instead of here.
                        if (checkStoragePermission())
                            return;

                        Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                        intent.putExtra("multienable", false);
                        // Request code 16 is handled in onActivityResult, which crops the chosen
                        // image into a new avatar file.
                        startActivityForResult(intent, 16);
						break;
					case 34:
                        // Same pattern with code 1: the camera opens from
                        // onRequestPermissionsResult once camera, read storage and write storage
                        // are all granted.
                        if (checkCameraPermission())
                            return;
                        openCamera();
						break;
					case 35:
						removeAvatar();
						menuDialog.dismiss();
						// Rebuilt so the remove item is dropped now that both avatar fields are
						// null.
						buildAvatarMenu();
						break;
				}
			}
		});
	}

    /**
     * Collects whichever of camera, read storage and write storage are missing and requests them
     * in one call with code 1. Returns true when a request was made, which tells the caller to
     * wait for the result. Example: camera granted but both storage permissions missing requests
     * two and returns true; all three granted requests nothing and returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkCameraPermission(){
        List<String> permissions = new ArrayList<>();
        int hasCameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);

        if( hasCameraPermission  != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.CAMERA);

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if(permissions.size() > 0){
            String [] temp = new String[permissions.size()];
            permissions.toArray(temp);
            requestPermissions(temp , 1);
        }

        return permissions.size() > 0;
    }

    /**
     * Storage-only form of the check above: requests any missing read or write storage permission
     * with code 2 and returns true when anything was requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkStoragePermission(){
        List<String> permissions = new ArrayList<>();

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);


        if(permissions.size() > 0){
            String [] temp = new String[permissions.size()];
            permissions.toArray(temp);
            requestPermissions(temp , 2);
        }

        return permissions.size() > 0;
    }

	/**
	 * Appends an input row whose PhoneNumberEntry has no original number or type, so
	 * SaveContactTask stores it only once text has been typed. The entry's isNew receives
	 * isSipAddress, so phone rows made here have isNew false. Its type starts as mobile until the
	 * popup changes it.
	 */
	private void addNumberRow(TableLayout table, boolean isSipAddress) {
		View view = inflater.inflate(R.layout.contact_add_row, null);
		final String type = isSipAddress ? "SipAddress" : "PhoneNumber";
		final PhoneNumberEntry entry = new PhoneNumberEntry(isSipAddress);
        final EditText numberEdit = view.findViewById(R.id.numoraddr);
		// Added to numberRows right away, so its text is saved even if the add button of this row
		// is never tapped.
		numberRows.add(entry);

        numberEdit.setHint(isSipAddress ? getString(R.string.sip_address) : getString(R.string.phone_number));
        numberEdit.setInputType(isSipAddress ? InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_PHONE);
        numberEdit.requestFocus();

        // Each change copies the whole text into the entry; there is no separate commit step.
        numberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                entry.setNumber(numberEdit.getText().toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		final ImageView addButton = view.findViewById(R.id.add);
        // The first tap with text turns the add button into a delete button for this row and, for
        // phone rows, appends a fresh empty row, which keeps one blank row at the bottom. An empty
        // field only shows a toast.
        addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                if(numberEdit.getText().length()> 0) {
                        addButton.setImageResource(R.drawable.list_delete);
                        addButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deleting hides the row rather than removing it from the table;
                                // dropping the entry from numberRows is what keeps it out of the
                                // save.
                                entry.removeFromContact();
                                numberRows.remove(entry);
                                view.setVisibility(View.GONE);
                            }
                        });
                    // only phone rows get a further empty row
                    if (!"SipAddress".equals(type)) {
                        ++nextRowIndex;
                        addNumberRow(table, false);
                    }
                }else
                    ToastHelper.showLongToast(getActivity(), R.string.please_enter_phone_number);
            }
        });
        final ImageView kindButton = view.findViewById(R.id.chooseKind);
        kindButton.setImageResource(R.drawable.iconmobile);
        // Types are kept as the decimal string of the ContactsContract Phone constant, which
        // SaveContactTask turns back into an int with Integer.parseInt.
        entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
        kindButton.setOnClickListener(new OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                android.widget.PopupMenu popup = new android.widget.PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each menu choice sets both the icon and the matching type; the fax
                        // choice maps to TYPE_FAX_HOME.
                        switch (item.getItemId()) {
                            case R.id.popup_home: {
                                kindButton.setImageResource(R.drawable.iconhome);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
                                break;
                            }
                            case R.id.popup_mobile:
                                kindButton.setImageResource(R.drawable.iconmobile);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                                break;
                            case R.id.popup_work:
                                kindButton.setImageResource(R.drawable.iconwork);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
                                break;
                            case R.id.popup_fax:
                                kindButton.setImageResource(R.drawable.iconfax);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME));
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
        // Inserted after the existing children, which keeps the newest blank row last.
        table.addView(view, table.getChildCount());
    }

	/**
	 * Saves the form off the main thread. The constructor runs on the calling thread and snapshots
	 * the three text fields. doInBackground builds one list of ContentProviderOperation and
	 * applies it with a single applyBatch; any exception, including a non-numeric type in
	 * Integer.parseInt, returns false and skips the preference flag. onPostExecute finishes the
	 * activity with RESULT_OK on success or shows a failure toast.
	 */
	private class SaveContactTask extends AsyncTask<Boolean, Void, Boolean> {
		ProgressDialog progressDialog;
		private String nameText;
		private String emailText;
		private String companyText;

		public SaveContactTask() {
			super();
            nameText = nameEdit.getText().toString();
            emailText = emailEdit.getText().toString();
            companyText = companyEdit.getText().toString();
		}
		@Override
		protected Boolean doInBackground(Boolean... params) {
			try {

				ContentResolver contentResolver = Application.getInstance().getContentResolver();
                byte[] avatarImg = null;

                // A missing avatar file leaves avatarImg null, which means no new photo is
                // written. PNG is lossless, so the quality value 80 is ignored by that format.
                if (avatarPath != null && new File(avatarPath).exists()) {
                    Bitmap bitmap =BitmapFactory.decodeFile(avatarPath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
                    avatarImg = stream.toByteArray();
                }

				// Existing contact: every change is queued against its raw contact id, looked up
				// once through ContactManager.
				if (contact != null) {
						String rawId = ContactManager.getRawContactId(contentResolver, contact.id);

						ArrayList<ContentProviderOperation> ops;
						ops = new ArrayList<ContentProviderOperation>();

						RawContactManager.getInstance().updateDisplayName(ops, contact.id,nameEdit.getText().toString());
						// Company is updated when the contact already has one and added otherwise,
						// avoiding a second company row.
						if (RawContactManager.getInstance().hasCompany(contentResolver, contact.id)) {
							RawContactManager.getInstance().updateCompany(ops, rawId,companyEdit.getText().toString());
						} else {
							RawContactManager.getInstance().addCompany(ops, rawId, companyEdit.getText().toString());
						}

						// email
						RawContactManager.getInstance().deleteAllEmail(ops,contact.id);
						// The form's email is added after all stored emails were deleted, so only
						// the one email on the form remains. Numbers below follow the same
						// delete-then-add scheme, so a row the user removed is simply not added
						// back.
						RawContactManager.getInstance().addEmail(ops, rawId, emailEdit.getText().toString());

						// delete all number
						RawContactManager.getInstance().deleteAllNumber(ops,contact.id);

						// For each remaining entry the type is the edited one, else the original,
						// else mobile; the number is the edited one, else the original. Example:
						// an untouched row with original "0901" and type "2" has null number and
						// type and is added again as "0901" with type 2. An edited number that is
						// an empty string also falls back to the original number.
						for (PhoneNumberEntry entry : numberRows) {
							int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
							if (!TextUtils.isEmpty(entry.type)) {
								type = Integer.parseInt(entry.type);
							}
							else if (!TextUtils.isEmpty(entry.originalType)) {
								type = Integer.parseInt(entry.originalType);
							}
							if (!TextUtils.isEmpty(entry.number)) {
								RawContactManager.getInstance().addContactNumer(ops, rawId, entry.number, type);
							} else if (!TextUtils.isEmpty(entry.originalNumber)) {
								RawContactManager.getInstance().addContactNumer(ops, rawId, entry.originalNumber, type);
							}
						}
						// photo
						if (RawContactManager.getInstance().hasPhoto(contentResolver, Long.parseLong(contact.id))) {
							// The contact already has a photo: it is blanked when the avatar was
							// removed, replaced when a new image was cropped, and left as is
							// otherwise.
							if (avatarRemoved) {
								RawContactManager.getInstance().updatePhoto(ops, contact.id, new byte[0]);
							} else if (avatarImg != null) {
								RawContactManager.getInstance().updatePhoto(ops, contact.id, avatarImg);
							}
						} else {
							// No photo yet: one is added only for a new image, since a removal has
							// nothing to clear.
							if (avatarImg != null) {
								RawContactManager.getInstance().addPhoto(ops, rawId, avatarImg);
							}
						}

                        // Every delete and add is queued first and then sent in this one
                        // applyBatch call.
                        contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);

				} else {//New contact

				    // New contact: the same fields are queued through overloads that take no raw
				    // contact id, and numbers follow the same type and fallback rules as the edit
				    // path.
				    ArrayList<ContentProviderOperation> ops = new ArrayList<>();

					RawContactManager.getInstance().insertDisplayName(ops, nameEdit.getText().toString());
					RawContactManager.getInstance().addEmail(ops, emailEdit.getText().toString());
					RawContactManager.getInstance().addCompany(ops, companyEdit.getText().toString());
                    for (PhoneNumberEntry entry : numberRows) {
                        int type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
                        if(!TextUtils.isEmpty(entry.type))
                            type = Integer.parseInt(entry.type);
                        else if(!TextUtils.isEmpty(entry.originalType))
                            type = Integer.parseInt(entry.originalType);

                        if(!TextUtils.isEmpty(entry.number))
                            RawContactManager.getInstance().addContactNumer(ops, entry.number, type);
                        else if(!TextUtils.isEmpty(entry.originalNumber))
                            RawContactManager.getInstance().addContactNumer(ops, entry.originalNumber, type);

                    }

                    if(avatarImg != null)
                        RawContactManager.getInstance().addPhoto(ops, avatarImg);

                   contentResolver.applyBatch(ContactsContract.AUTHORITY, ops);
                }


			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// Reached only after a successful batch; commit writes the flag synchronously, which
			// is allowed here because this runs on the background thread.
			prefs.edit().putBoolean(Application.getInstance().getString(R.string.pref_contact_has_changed),true).commit();
			return true;
		}

		/**
		 * getActivity can return null if the fragment was detached while saving; the surrounding
		 * catch keeps that from crashing the app.
		 */
		@Override
		protected void onPostExecute(Boolean success) {
			try {
				if (progressDialog != null)
					progressDialog.dismiss();

				if (success) {
					getActivity().setResult(Activity.RESULT_OK);
					DisplaynameContactsLoader.getInstance().clearCache();
					getActivity().finish();
				} else {
					ToastHelper.showToast(getActivity(), R.string.wizard_failed);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The dialog is created once per task and cannot be dismissed by touching outside it.
		 */
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(R.string.process_saving));
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard through the focused view's window token; with no focused view nothing
		// is hidden.
		if (inputMethodManager != null && getActivity().getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_cancel:
				getActivity().finish();
				break;
			// Order matters: a name of only spaces is rejected first; for a new contact a resource
			// flag may also require a number; then hasChanged runs on every entry before the task
			// starts. hasChanged can copy an entry's original number or type into its edited
			// fields, so it has to run before SaveContactTask reads numberRows.
			case R.id.layout_ok:
                if( nameEdit.getText().toString().trim().isEmpty() ){
                    ToastHelper.showToast(getActivity(), getString(R.string.displayname_reqrired));
                    return;
                }
				if (isNewContact) {
					if (getResources().getBoolean(R.bool.forbid_empty_new_contact_in_editor)) {
						boolean emptyNumbers = true;
						// Only the edited number counts here, so a row whose text was never set
						// has a null number and does not satisfy the rule.
						for (PhoneNumberEntry entry : numberRows) {
                            if (entry.number != null && !"".equals(entry.number) && entry.number.length() > 0 ) {
                                emptyNumbers = false;
                                break;
                            }
                        }
                        if (emptyNumbers) {
                            ToastHelper.showToast(getActivity(), getString(R.string.phone_number_required));
                            return;
                        }
                    }
                    checkDisplayName();
                } else {
                    String[] accountInfo = ApiFivePlus.getContactAccount(contact.id, getActivity().getContentResolver());
                    if (accountInfo != null && accountInfo[1] != null) {
                        String accountType = accountInfo[1];
                        accountType.toLowerCase(Locale.getDefault()).contains("sim");
                    }
                    onEditComplete();
                }

				// hasChanged is called on every entry rather than stopping at the first true, so
				// each entry gets its fill-in step. The combined result is passed as the task's
				// parameter.
				boolean phoneChanged = false;
				for (PhoneNumberEntry entry : numberRows) {
					boolean hasChanged = entry.hasChanged();
					if (!phoneChanged && hasChanged) {
						phoneChanged = true;
					}
				}
				TaskHelper.execute(new SaveContactTask(), new Boolean[]{phoneChanged});
				break;
			case R.id.et_fullmane:
				// Tapping the name field toggles the soft keyboard with SHOW_FORCED.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;

			case R.id.contactPicture:
				showAvatarMenu();
				break;
			case R.id.contact_detail_type:
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the _ID of the first raw contact whose CONTACT_ID matches, or "0" when the cursor is
	 * null or has no rows. A non-null cursor is closed on both paths.
	 */
	private String queryRawContactId(String contactId) {
		String selection = ContactsContract.RawContacts.CONTACT_ID + "=?";

		Cursor cursor = getActivity().getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID }, selection,
				new String[] { contactId }, null
		);

		String rawId = "0";
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int columnIndex = cursor.getColumnIndex(ContactsContract.RawContacts._ID);
				rawId = cursor.getString(columnIndex);
			}
			cursor.close();
		}
		return rawId;
	}

    /**
     * Drives the avatar pipeline: code 16 (chooser) and code 3 (camera) each start a crop with
     * code 17, and code 17 stores the cropped image through setAvatar. Any result other than
     * RESULT_OK goes to the superclass and stops here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }

        if (requestCode == 16) {
            scanMediaFile();
            File newFile;
            File pathDir;
            // Crop output goes under "nh/.Avatar" on external storage when it is mounted, else
            // under the app's files directory, named "avatar" plus a yyyyMMdd_HHmmss timestamp
            // plus ".jpg". mkdirs also returns false when the folder already exists, so a false
            // result there does not mean failure.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                pathDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nh/.Avatar/");
            } else {
                pathDir = new File(getActivity().getFilesDir().getAbsolutePath() + "/nh/.Avatar/");
            }
            if (!pathDir.mkdirs()) {
                pathDir.mkdirs();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = dateFormat.format(new Date());
            newFile = new File(pathDir, "avatar" + timeStamp + ".jpg");
            // A null intent crops from pendingUri and returns early when that uri is null.
            if (intent == null) {
                ContentResolver contentResolver = getActivity().getContentResolver();
                contentResolver.notifyChange(pendingUri, null);
                if (pendingUri == null) {
                    return;
                }
                Uri croppedFileUri = Uri.fromFile(newFile);
                // Every crop in this method is built with the same arguments, 100, 100 and the new
                // avatar file as output, and the same outline color.
                CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(100, 100, croppedFileUri);
                cropImageIntentBuilder.setOutlineColor(-16537100);
                cropImageIntentBuilder.setSourceImage(pendingUri);

                startActivityForResult(cropImageIntentBuilder.getIntent(getActivity()), 17);
            } else {
				Uri croppedFileUri = Uri.fromFile(newFile);

				CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(100, 100, croppedFileUri);
				cropImageIntentBuilder.setOutlineColor(-16537100);


				// The chooser returns its picks as an ImageEntry list under "resultData", and only
				// the first is cropped. An empty list shows a toast and then falls through to the
				// intent data.
				Bundle extras = intent.getExtras();
				if (extras != null) {
					ArrayList<ImageEntry> files = (ArrayList<ImageEntry>) extras.get("resultData");
					if (files != null && files.size() > 0) {
                        cropImageIntentBuilder.setSourceImage(Uri.fromFile(new File((files.get(0).getUrl()))));
                        startActivityForResult(cropImageIntentBuilder.getIntent(getActivity()), 17);
                        return;
                    } else{
                        ToastHelper.showToast(getActivity(), "Image not found");
                    }
                }

                // Without data, the newest image in MediaStore, ordered by _id descending, becomes
                // the source; a failure there leaves fileUri null and shows the not-found toast.
                Uri fileUri = intent.getData();
				if (fileUri == null) {

					try {
						String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
						Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "_id DESC");
						if (cursor != null) {
							cursor.moveToFirst();
							int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							String picturePath = cursor.getString(column_index_data);
							fileUri = Uri.fromFile(new File(picturePath));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (fileUri == null) {
                    ToastHelper.showToast(getActivity(), "Image not found");
                    return;
                }

                cropImageIntentBuilder.setSourceImage(fileUri);
                startActivityForResult(cropImageIntentBuilder.getIntent(getActivity()), 17);
            }
        }
        else if (requestCode == 17) {
            // The crop activity reports the saved image uri in the intent's action; ImageManager
            // resolves it to a file path for setAvatar, and the menu is rebuilt so the remove item
            // appears.
            Uri croppedImageData = Uri.parse(intent.getAction());
			String path = ImageManager.makeImageList(getActivity().getContentResolver(), croppedImageData, 1)
					.getImageForUri(croppedImageData).getDataPath();
            setAvatar(path, null);
            buildAvatarMenu();
        }
        else if (requestCode == 3 && cameraOutputUri == null) {
			// No file was made for the shot, or the screen was recreated while the camera was open.
			ToastHelper.showToastCenter(getActivity(), "Không tìm thấy hình ảnh");
		}
        else if (requestCode == 3) {
			// cameraOutputUri.toString() names a real path only for a file uri. For a FileProvider
			// content uri no such file exists, so the file's name is looked up in the "nh" folder
			// where createImageFile writes. Example: a uri ending in img_<timestamp><digits>.jpg
			// is found as nh/img_<timestamp><digits>.jpg.
			ImageEntry result = null;
			File f = new File(cameraOutputUri.toString());
			if (!f.exists()) {
				File pathDir = new File(Environment.getExternalStorageDirectory(), "nh");
				f = new File(pathDir, f.getName());
				if (f.exists()) {
					result = new ImageEntry(f.getPath(), "");
				}
			} else {
				result = new ImageEntry(cameraOutputUri.toString(), "");
			}
			if (result != null) {
				// The shot is cropped in place: the same file is both the crop source and its
				// output.
				Uri croppedFileUri = Uri.fromFile(f);
				CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(100, 100, croppedFileUri);
				cropImageIntentBuilder.setOutlineColor(-16537100);
				cropImageIntentBuilder.setSourceImage(croppedFileUri);
				startActivityForResult(cropImageIntentBuilder.getIntent(getActivity()), 17);
			} else {
				ToastHelper.showToastCenter(getActivity(), "Không tìm thấy hình ảnh");
			}
		}
    }

    /**
     * Clears avatarRemoved, so a later save writes the new image instead of blanking the photo. An
     * existing path wins: it is decoded and shown, and becomes avatarBitmap when no bitmap was
     * passed. Otherwise the passed bitmap is shown, else the default avatar.
     */
    private void setAvatar(String path, Bitmap bitmap) {
        avatarRemoved = false;
        avatarPath = path;
        avatarBitmap = bitmap;
        try {
            if (avatarPath != null && new File(avatarPath).exists()) {
                bitmap = BitmapFactory.decodeFile(avatarPath);
                if (avatarBitmap == null) {
                    avatarBitmap = bitmap;
                }
                pictureView.setImageBitmap(bitmap);
            } else if (avatarBitmap != null) {
                pictureView.setImageBitmap(avatarBitmap);
            } else {

                pictureView.setImageResource(R.drawable.default_avatar);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * File.createTempFile inserts generated digits between the "img_" plus timestamp prefix and
	 * ".jpg", so two shots in the same second still get distinct names. The "nh" folder on
	 * external storage is created when missing.
	 */
	private File createImageFile() throws IOException {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		String timeStamp = dateFormat.format(new Date());
		String imageFileName =  "img_" + timeStamp;
		File pathDir = new File(Environment.getExternalStorageDirectory(), "nh");
		if (!pathDir.exists()) pathDir.mkdirs();
		return File.createTempFile(
				imageFileName,  /* prefix */
				".jpg",         /* suffix */
				pathDir           /* directory */
		);
	}

    private void checkDisplayName() {
        getString(R.string.app_name);
        getString(R.string.ACCOUNT_TYPE);
        nameEdit.getText().length();
    }

    /**
     * Rows for a contact's stored numbers are always phone rows, never SIP rows.
     */
    private View createNumberRow(ContactPhone contactPhone) {
        return createPhoneRow(contactPhone, false);
    }

    /**
     * Builds an edit row. For a SIP row the entry starts with no original values and its number
     * and type are set from the text at once, so the save treats it as an added number. For a
     * phone row the entry keeps the stored number and its type as a string, with null edited
     * fields until the user changes something.
     */
    private View createPhoneRow(ContactPhone contactPhone, boolean isSipAddress) {
        final PhoneNumberEntry entry;
        if (isSipAddress)
            entry = new PhoneNumberEntry(false);

        else
            entry = new PhoneNumberEntry(contactPhone.number,""+contactPhone.typeInt,false);

        numberRows.add(entry);
        final View view = inflater.inflate(R.layout.contact_edit_row, null);
        final ImageView kindButton = view.findViewById(R.id.chooseKind);
        // The icon follows the stored type; any type other than the four handled here shows the
        // home icon, while the entry keeps the stored type value.
        switch(contactPhone.typeInt){
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                kindButton.setImageResource(R.drawable.iconmobile);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                kindButton.setImageResource(R.drawable.iconfax);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                kindButton.setImageResource(R.drawable.iconhome);
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                kindButton.setImageResource(R.drawable.iconwork);
                break;
            default:
                kindButton.setImageResource(R.drawable.iconhome);
        }

        final EditText numberEdit = view.findViewById(R.id.numoraddr);
        numberEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEdit.setText(contactPhone.number);

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                entry.setNumber(numberEdit.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        if (isSipAddress) {
            entry.setNumber(numberEdit.getText().toString());
            entry.setType(String.valueOf(contactPhone.typeInt));
        }
        final ImageView deleteButton = view.findViewById(R.id.delete);
        // SIP rows are dropped at once; phone rows first show a confirm dialog naming the original
        // number. In both cases the view is hidden and the entry is taken out of numberRows.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSipAddress) {
                    entry.removeFromContact();
                    numberRows.remove(entry);
                    view.setVisibility(View.GONE);
                }
                else {

					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.dialog_toast);
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

					dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setGravity(Gravity.CENTER);

					TextView tvYes = dialog.findViewById(R.id.tv_dialog_yes);
					tvYes.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							entry.removeFromContact();
							numberRows.remove(entry);
							view.setVisibility(View.GONE);
							dialog.dismiss();
						}
					});
					TextView tvNo = dialog.findViewById(R.id.tv_dialog_no);
					tvNo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					TextView tvMessage = dialog.findViewById(R.id.toast_message);
					TextView tvTitle = dialog.findViewById(R.id.toast_title);
					tvTitle.setText(R.string.delete);
					tvMessage.setText(getString(R.string.delete_number_text,entry.originalNumber));
					dialog.show();

                }
            }
        });
        kindButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                android.widget.PopupMenu popup = new android.widget.PopupMenu(getActivity(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.popup, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_home: {
                                kindButton.setImageResource(R.drawable.iconhome);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME));
                                break;
                            }
                            case R.id.popup_mobile:
                                kindButton.setImageResource(R.drawable.iconmobile);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE));
                                break;
                            case R.id.popup_work:
                                kindButton.setImageResource(R.drawable.iconwork);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK));
                                break;
                            case R.id.popup_fax:
                                kindButton.setImageResource(R.drawable.iconfax);
                                entry.setType(String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME));
                                break;
                        }

                        return true;
                    }
                });

                popup.show();
            }
        });
        return view;
    }

    /**
     * Holds one row's original number and type as loaded, plus the edited ones, which stay null
     * until the user types or picks a type. Types are decimal strings of ContactsContract Phone
     * constants, and an original type of "-1" is treated as a special case in hasChanged and
     * removeFromContact.
     */
    class PhoneNumberEntry {
        private String originalNumber;
        private String number;
        private String originalType;
        private String type;

        private boolean isNew;
        public PhoneNumberEntry(String originalNumber,String originalType,boolean isNew){
            this.originalNumber = originalNumber;
            this.number = null;
            this.originalType = originalType;
            this.type = null;
            this.isNew = isNew;
        }
        public PhoneNumberEntry(boolean isNew){
            this.originalNumber = null;
            this.number = null;
            this.originalType = null;
            this.type = null;
            this.isNew = isNew;
        }
        private void refreshRawContact() {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String strippedNumber = TaldazoStringUtils.StandardizeNumber(number);
            if (!isNewContact) {
                String rawId = queryRawContactId(contact.id);
            }

        }
        private void buildNumberQuery() {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            String strippedNumber = TaldazoStringUtils.StandardizeNumber(number);
            if (isNew) {
                String newNumber = strippedNumber;
                if (newNumber.startsWith("sip:")) newNumber = newNumber.substring("sip:".length());
                if (newNumber.trim().length() > 0) {
                    ContactLoad currentContact = contact;
                }
            }
            else {
                String queryNumber = originalNumber;
                String selection = "contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2' AND ( data1=?";
                if (queryNumber.startsWith("84")) {
                    String tempNumber = "0" + queryNumber.substring(2);
                    selection += " OR data1='" + tempNumber + "' ";
                }
                selection += ")";
                String[] selectionArgs = new String[]{String.valueOf(contact.id), originalNumber};
            }
        }
        public void removeFromContact() {
            if (originalNumber == null) originalNumber = "";
            if (contact != null && !isNew && !"-1".equals(originalType)) {
                String selection = null;
                // A number beginning with "84" also matches its form with "0" in place of that
                // prefix; for example "84901234" also matches "0901234".
                if (originalNumber != null && originalNumber.startsWith("84")) {
                    String tempNumber = "0" + originalNumber.substring(2);
                    selection = "contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2' AND (data1=? OR data1= '" + tempNumber + "'" + ")";
                }
                else {
                    selection = "contact_id=? AND mimetype='vnd.android.cursor.item/phone_v2' AND (data1=?)";
                }
                LogManager.w(this,selection);
                String selectionArgs[] = {contact.id , originalNumber};
                LogManager.w(this,selectionArgs.toString());

            }
        }
        /**
         * Decides whether the row differs from what was loaded, filling gaps as it goes. With a
         * null number and a type different from the original, the original number is copied in;
         * with an edited number and no type, the original type is copied in. Example: original
         * "0901" with type "2", user types "0902": type becomes "2" and the result is true.
         * Untouched rows, or rows edited back to their originals, return false. A blank number
         * returns true only for an isNew entry with an original number on an existing contact.
         */
        public boolean hasChanged() {
            if (number == null) {
                if (type == null) return false;
                if (type.equals(originalType)) return false;
                if (originalNumber == null) return false;
                number = originalNumber;
            }
            else if (type == null) {
                if (number.equals(originalNumber)) return false;
                else if (originalType != null) type = originalType;
                else if (!isNew) return false;
            }
            else if (number.equals(originalNumber) && type.equals(originalType)) return false;
            if (number != null && !number.trim().isEmpty()) {
                if ("-1".equals(originalType) && !"-1".equals(type)) {
                    if (number != null && number.length() > 0) {
                        if (type == null) type =  String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                        refreshRawContact();
                        return true;
                    }
                }
                if (originalNumber == null) refreshRawContact();
                else buildNumberQuery();
                return true;
            }
            return isNew && originalNumber != null && contact != null;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    @Override
	public void onDestroy() {
		// Clears ImageLoader's memory cache and unbinds the drawables of the view tree before the
		// fragment goes away.
		ImageLoader.getInstance().clearMemoryCache();
		TaldazoUtils.unbindDrawables(rootView);
		super.onDestroy();
	}

    private void onEditComplete() {

    }

    /**
     * Asks the media scanner to index pendingUri; any exception is printed and ignored.
     */
    private void scanMediaFile() {
        try {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(pendingUri);
            getActivity().sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds the number table and resets numberRows, so it runs before any other row is added.
     * Existing contact: one row per non-null number, plus a SIP row for newSipAddress when no
     * stored number equals it, ignoring case. New contact: a SIP row for sipAddress when given.
     * Either way a blank row for adding is appended last.
     */
    private void populateNumbers(TableLayout layout, ContactLoad contact) {
        layout.removeAllViews();
        numberRows = new ArrayList<PhoneNumberEntry>();

        if (contact != null && numbers != null) {

            boolean foundSipEntry = false;
            for(int i = 0; i < numbers.size(); i++){

                String number = numbers.get(i).number;
                // The match uses newSipAddress before "sip:" is stripped below, so an address
                // passed with that prefix matches only a stored number that also carries it.
                if (!TextUtils.isEmpty(number) && number.equalsIgnoreCase(newSipAddress)) {
                    foundSipEntry = true;
                }
                if (number != null) {
                    View v = createNumberRow(numbers.get(i));
                    if (v != null) {
                        layout.addView(v);
                    }
                }
            }

            if (newSipAddress != null && newSipAddress.length() > 0) {
                newSipAddress = newSipAddress.replace("sip:", "");
                if (!foundSipEntry) {
                    // getTypeLabel uses the custom label only for TYPE_CUSTOM, so this yields the
                    // home label.
                    CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME, "Custom");
                    View v = createPhoneRow(new ContactPhone(newSipAddress, label.toString(), null, ContactsContract.CommonDataKinds.Phone.TYPE_HOME), true);
                    if (v != null) {
                        layout.addView(v);
                    }
                }
            }
        }
        else {
            if (sipAddress != null) {
                sipAddress = sipAddress.replace("sip:", "");
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getResources(), ContactsContract.CommonDataKinds.Phone.TYPE_HOME, "Custom");

                View v = createPhoneRow(new ContactPhone(sipAddress, label.toString(), null, ContactsContract.CommonDataKinds.Phone.TYPE_HOME), true);
                if (v != null) {
                    layout.addView(v);
                }
            }
        }
        addNumberRow(layout, false);

    }

    /**
     * Resumes the action the avatar menu had to pause. Code 1 opens the camera only when all three
     * permissions are now granted; code 2 opens the chooser when write storage is granted. When a
     * permission is still missing and the system will not show a rationale for write storage, a
     * dialog offers the app's settings page, opened with code 18; otherwise a toast is shown.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode== 1){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    ) {
                openCamera();
            }else{
                if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.notify)
                            .setMessage("Ứng dụng Taldazo cần quyền truy cập Máy ảnh và Bộ nhớ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                            .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 18);
                                }
                            })
                            .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }else
                    ToastHelper.showLongToast(getActivity(),"Bạn chưa cấp đủ quyền");
            }
        }else if(requestCode == 2){
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(getActivity(), FileChooserActivity.class);
                intent.putExtra("multienable", false);
                startActivityForResult(intent, 16);
            } else if(!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.notify)
                        .setMessage("Ứng dụng Taldazo cần quyền truy cập Bộ nhớ để tiếp tục. Bạn cần phải mở cài đặt để cấp quyền cho ứng dụng")
                        .setPositiveButton("Mở cài đặt", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, 18);
                            }
                        })
                        .setNegativeButton("Đóng", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }else {
                ToastHelper.showLongToast(getActivity(), "Storage is Denied");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Filter expressions are '/'-separated alternatives, and a leading '!' inverts the whole
 * expression.
 */
public final class ContactPicker {

	/**
	 * Shared by launchContactPicker and handleContactResult. Results with any other request code
	 * are ignored.
	 */
	private static final int REQ_CONTACTPICK = 943472;

	/**
	 * Gets a URI to the contact's photo or thumbnail.
	 * @param resolver a content resolver from a context
	 * @param number the phone number to look up
	 * @param large whether to return the full image or a thumbnail
	 * @return the URI, or null if no contact (or no photo) found
	 */
	public static Uri getContactPhotoUri(ContentResolver resolver, String number, boolean large) {
		String column = large ? ContactsContract.Contacts.PHOTO_URI : ContactsContract.Contacts.PHOTO_THUMBNAIL_URI;
		String photoUri = lookupContactColumn(resolver, number, column);
		return photoUri == null ? null : Uri.parse(photoUri);
	}

	public static boolean isContactPickRequest(int requestCode) {return requestCode == REQ_CONTACTPICK;}

	/** Extracts the selected phone number or contact name from a pick result and puts it into the field. */
	public static boolean handleContactResult(int requestCode, int resultCode, Intent data, ContentResolver resolver, EditText dataField, int maxContacts, boolean byNumber) {

		boolean okay = false;

		// Only a successful result for this request code is read. Anything else returns false and
		// leaves the field untouched.
		if (requestCode == REQ_CONTACTPICK && resultCode == Activity.RESULT_OK) {

			if (data == null) {
				Logger.logDebug("MyContacts", "null data back from contact select");
			} else {

				if (data.getData() == null) {
					Logger.logDebug("MyContacts", "null data URI back from: ");
				} else {

					String columnId = byNumber ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.Contacts.DISPLAY_NAME;
					Cursor c = null;

					try {

						// Only the one needed column is queried, from the row the picker returned.
						c = resolver.query(data.getData(), new String[]{columnId}, null, null, null);

						String phoneText;
						if (c == null) {
							Logger.logWarn("MyContacts", "onActivityResult: null cursor");
						} else if (c.moveToFirst() &&
								!TextUtils.isEmpty(phoneText = c.getString(0))) {
							okay = true;
							// Spaces and dashes are removed, so "555 123-4567" becomes
							// "5551234567".
							if (byNumber)
								phoneText = phoneText.replaceAll(" ", "").replaceAll("-", "");

							if (maxContacts == 0) { // replace
								dataField.setText(phoneText);
							} else if (maxContacts == 1) { // append, comma separated
								appendToField(dataField, phoneText, ",");
							} else { // append, slash separated
								appendToField(dataField, phoneText, "/");
							}
						}
					} catch (Exception e) {
						// Errors are logged, not thrown, and the cursor is closed on every path.
						// The return value is true only when a non-empty value was found.
						Logger.logErrorWithCause("MyContacts", "onActivityResult", e);
					} finally {
						if (c != null)
							c.close();
					}
				}
			}
		}

		return okay;
	}

	/** Picks a contact from Android's contact provider. */
	public static boolean pickContact(Activity cxt, EditText dataField, boolean byNumber) {
		boolean started = false;

		// by number: let the user choose between picking a contact, favourites or any contact
		if (byNumber) {
			RadioDialogFragment.newInstance(cxt, new ContactPickHandler(cxt, dataField), 481)
					.setItemNames(ResourceUtils.getStringArray(cxt, 13))
					.show3(cxt);
			// True means only that the selector is shown. The actual pick arrives later through
			// ContactPickHandler.
			started = true;
		} else
			started = launchContactPicker(cxt);

		return started;
	}

	/** Matches the specified phone number, or the name of its contact, against a contact filter expression. */
	public static boolean matchesContactFilter(ContentResolver resolver, String contactSpecifier, String phoneNumber) {
		boolean match = false;

		String name = lookupContactColumn(resolver, phoneNumber, ContactsContract.Contacts.DISPLAY_NAME);
		// The specifier must be non-empty, or charAt throws. '!' negates the combined result, not
		// a single alternative.
		boolean invert = (contactSpecifier.charAt(0) == '!');
		if (invert) {
			contactSpecifier = contactSpecifier.substring(1);
		}
		// Alternatives are ORed, and the first match ends the loop. Example: "!C:FAV/Bob" is true
		// only when the number is not starred and neither the name nor the number matches "Bob".
		String[] oredContacts = contactSpecifier.split(Pattern.quote("/"));
		for (String oredContact : oredContacts) {
			String spec = oredContact.trim();

			// Matches any number that belongs to a contact with a display name.
			if (spec.equals("C:ANY")) {
				if (name != null) {
					match = true;
					break;
				}
			} else if (spec.equals("C:FAV")) {
				String favExpr = lookupContactColumn(resolver, phoneNumber, ContactsContract.Contacts.STARRED);
				// STARRED is read as text, and "1" means starred.
				if (favExpr != null && favExpr.equals("1")) {
					match = true;
					break;
				}
			} else {

				// The name is tried first, then the raw number, so numbers without a contact can
				// still match.
				if (name != null) {
					if (StringUtil.matchesPattern(spec, name)) {
						match = true;
						break;
					}
				}

				if (StringUtil.matchesPattern(spec, phoneNumber)) {
					match = true;
					break;
				}
			}
		}
		boolean okay = invert ? !match : match;

		return okay;
	}

	/** Determines whether the expression contains one of the contact filter operators. */
	public static boolean isContactFilter(String expr) {
		// A plain substring test, so the tokens count anywhere in the expression, including after
		// '!' or mixed with other alternatives.
		return expr != null && (expr.contains("C:ANY") || expr.contains("C:FAV"));
	}

	/**
	 * Looks the number up through phone_lookup, with the number encoded as a path segment. Returns
	 * the first non-null value among the matching rows. Returns null when there is no cursor, no
	 * such column, no match, or a query error.
	 */
	public static String lookupContactColumn(ContentResolver resolver, String phoneNumber, String column) {
		Uri uri = Uri.withAppendedPath(Uri.parse("content://com.android.contacts/phone_lookup"),
				Uri.encode(phoneNumber));

		String match = null;
		Cursor cur = null;
		try {
			cur = resolver.query(uri, new String[]{column}, null, null, null);

			if (cur == null)
				Logger.logWarn("MyContacts", "phoneToData: no cursor for URI content://com.android.contacts/phone_lookup");
			else {
				Integer col = cur.getColumnIndex(column);
				if (col != -1) {
					while (cur.moveToNext()) {
						String temp = cur.getString(col);
						if (temp != null) {
							match = temp;
							break;
						}
					}
				} else
					Logger.logWarn("MyContacts", "phoneToData: no column: " + column);
			}
		} catch (Exception e) {
			Logger.logException("MyContacts", "phoneToData: " + e.toString(), e);
		} finally {
			if (cur != null)
				cur.close();
		}

		return match;
	}

	static void appendToField(EditText dataField, String phoneText, String separator) {
		// A separator goes only between entries. It is not added to an empty field or after text
		// that already ends with it. Example: "a" plus "b" with "," gives "a,b", and so does "a,"
		// plus "b".
		if (dataField.length() > 0 &&
				!dataField.getText().toString().endsWith(separator))
			dataField.append(separator);

		dataField.append(phoneText);
	}

	static boolean launchContactPicker(Activity cxt) {
		boolean okay = false;

		try {
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			Intent cpick = new Intent(Intent.ACTION_PICK, uri);
			// Returns false when the pick cannot be started. The exception is logged.
			cxt.startActivityForResult(cpick, REQ_CONTACTPICK);
			okay = true;
		} catch (Exception e) {
			Logger.logWarn("MyContacts", "failed to start contact picker at: " +
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI + ": " + e.toString());
		}

		return okay;
	}
}

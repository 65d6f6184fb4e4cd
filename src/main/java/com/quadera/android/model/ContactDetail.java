/*
 * Turns one row of Android contact data into a display-ready item made of a header line, an
 * optional subheader line and an ItemType tag. The main constructor switches on the row's MIME
 * type, records the matching ContactDetailType and hands the raw value, type code and custom label
 * to one per-kind setter. Each setter fills header and, for kinds with a typed label, subHeader.
 * The public setters and the no-argument constructor let callers build or adjust an item by hand;
 * toString joins whichever of these fields are non-null.
 */
package com.quadera.android.model;

import android.content.Context;
import android.provider.ContactsContract;

import com.quadera.android.R;

import java.io.Serializable;

/**
 * Serializable, so a built item can be passed whole between components; the fixed serialVersionUID
 * keeps stored forms readable while the fields stay compatible.
 */
public class ContactDetail implements Serializable{
	/**
	 * One constant per ContactsContract data kind the constructor recognises, plus Other for any
	 * MIME type it does not match.
	 */
	public enum ContactDetailType{
		StructuredName, 
		Phone,
		Email, 
		Photo,
		Organization,
		Im,
		Nickname,
		Note,
		StructuredPostal, 
		GroupMembership, 
		Website, 
		Event, 
		Relation, 
		SipAddress, 
		Other
	}
	
	private static final long serialVersionUID = -5345270212143700116L;
	/**
	 * Defaults to Other, so an item made with the empty constructor reports Other until
	 * setItemType is called.
	 */
	private ContactDetailType itemType = ContactDetailType.Other;
	private String header;
	private String subHeader;
	/**
	 * Never filled by the constructor; it is set only through setLink.
	 */
	private String link;
	
	public ContactDetail(){}
	
	/**
	 * mimeType must be non-null, because a switch on a null String throws NullPointerException.
	 * type is expected to hold the numeric type code as text, and typeLabel is the custom label
	 * used when that code means a custom type.
	 */
	public ContactDetail(Context context, String mimeType, String value, String type, String typeLabel){
		switch (mimeType) {
		case  
			ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.StructuredName;
			setStructuredName(value);
			break;
		case 
			ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE: 
			itemType = ContactDetailType.Phone;
			setPhone(context, value, type, typeLabel);
			break;
		case 
			ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Email;
			setEmail(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Photo;
			setPhoto(value, type);
			break;
		case
			ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Organization;
			setOrganization(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Im;
			setIm(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Nickname;
			setNickname(value);
			break;
		case
			ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Note;
			setNote(value);
			break;
		case
			ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.StructuredPostal;
			setStructuredPostal(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.GroupMembership;
			setGroupMembership(value);
			break;
		case
			ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Website;
			setWebsite(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Event;
			setEvent(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.Relation;
			setRelation(context, value, type, typeLabel);
			break;
		case
			ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE:
			itemType = ContactDetailType.SipAddress;
			setSipAddress(context, value, type, typeLabel);
			break;
		
		// For unknown MIME types the raw value becomes the header and subHeader stays null.
		default:
			itemType = ContactDetailType.Other;
			header = value;
			break;
		}
	}
	
	/**
	 * Same pattern as the other labelled kinds: the value is the header and the subheader is the
	 * localised type name. For a custom type with a label, Android's getTypeLabel returns
	 * typeLabel itself.
	 */
	private void setEmail(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			// Integer.parseInt throws NumberFormatException for null or non-numeric text, so a
			// missing type code such as null or "home" falls back to the app's default subheader
			// string.
			subHeader = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	/**
	 * No type label is looked up for events, so subHeader stays null and toString prints only the
	 * type and header.
	 */
	private void setEvent(Context context, String value, String type, String typeLabel){
		header = value;
	}
	
	private void setGroupMembership(String value){
		header = value;
	}
	
	private void setIm(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.Im.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	private void setNickname(String value){
		header = value;
	}
	
	private void setNote(String value){
		header = value;
	}
	
	private void setOrganization(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.Organization.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	private void setPhone(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
		
	}
	
	/**
	 * The photo value is ignored and both lines are set to empty strings, not null. As a result,
	 * toString prints "Photo  " with trailing spaces rather than just "Photo".
	 */
	private void setPhoto(String value, String type){
		header = "";
		subHeader = "";
	}
	
	private void setRelation(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.Relation.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	private void setSipAddress(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.SipAddress.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	private void setStructuredName(String value){
		header = value;
	}
	
	private void setStructuredPostal(Context context, String value, String type, String typeLabel){
		header = value;
		try{
			subHeader = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), Integer.parseInt(type), typeLabel).toString();
		}catch(NumberFormatException e){
			subHeader = context.getString(R.string.contact_details_default_subheader);
		}
	}
	
	/**
	 * Like events, websites get only a header; subHeader stays null.
	 */
	private void setWebsite(Context context, String value, String type, String typeLabel){
		header = value;
	}
	
	public String getHeader() {
		return header;
	}
	public ContactDetailType getItemType() {
		return itemType;
	}
	public String getLink() {
		return link;
	}
	public String getSubHeader() {
		return subHeader;
	}
	
	public void setHeader(String header) {
		this.header = header;
	}
	public void setItemType(ContactDetailType itemType) {
		this.itemType = itemType;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public void setSubHeader(String subHeader) {
		this.subHeader = subHeader;
	}
	/**
	 * Picks the longest form the null checks allow. For example, itemType Phone, header "555 0100"
	 * and subHeader "Mobile" give "Phone 555 0100 Mobile". With a null subHeader the result is
	 * "Phone 555 0100", and with a null header it is just "Phone".
	 */
	@Override
	public String toString(){
		if(this.header == null){
			return itemType.name();
		} else if (this.subHeader == null){
			return itemType.name() + " " + this.header;
		} else {
			return itemType.name() + " " + this.header + " " + this.subHeader;
		}
	}
}

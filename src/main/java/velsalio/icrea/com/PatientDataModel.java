/*
 * Holds one patient record as fixed strings set once in the constructor. Age is the only settable
 * value and defaults to 0.
 */
package velsalio.icrea.com;

public class PatientDataModel {
	private int _id;
	/**
	 * Not set by the constructor, so getAge returns 0 until setAge is called.
	 */
	private int _Age=0;
	private String _dob;
	private String _firstName;
	private String _lastName;
	private String _phoneNo;
	private String _emailId;
	private String _address;
	private String _patientId;
	private String _UniqueEmailId;
	private String _UniqueEmailPwd;
	private String _city;
	private String _state;
	private String _zip;
	private String _country;
	private String _ExportStatus;
	private String _gender;
	/**
	 * Holds image bytes; getImageUrl returns this same array reference, so changes made by a
	 * caller are visible here.
	 */
	private byte[] _imageUrl;
	
	/**
	 * Parameter order differs from field order: address, email and then phone are the 5th, 6th and
	 * 7th arguments, and UniqueEmailPwd comes after Country. Callers must match this order
	 * exactly, because swapped strings would compile without error.
	 */
	public PatientDataModel(int id, String firstname, String lastName, String dob, String address, String email, String PhoneNo, byte[] imageUrl, String PatientId, String UniqueEmailId, String City, String State, String ZipCode ,String Country,String UniqueEmailPwd, String ExportStatus)
	{
		this._firstName=firstname;
		this._lastName=lastName;
		this._dob=dob;
		this._imageUrl=imageUrl;
		this._id=id;
		this._address=address;
		this._phoneNo=PhoneNo;
		this._emailId=email;
		this._patientId=PatientId;
		this._UniqueEmailId=UniqueEmailId;
		this._UniqueEmailPwd=UniqueEmailPwd;
		this._city=City;
		this._state=State;
		this._zip=ZipCode;
		this._country=Country;
		this._ExportStatus=ExportStatus;
		
	}
	
	public int getId()
	{
		return this._id;
	}
	
	public String getFirstName()
	{
		return this._firstName;
	}
	
	public String getLastName()
	{
		return this._lastName;
	}
	
	public String getDob()
	{
		return this._dob;
	}
	
	public String getPhoneNo()
	{
		return this._phoneNo;
	}
	public String getEmail()
	{
		return this._emailId;
	}
	
	public byte[] getImageUrl()
	{
		return this._imageUrl;
	}
	
	public String getAddress()
	{
		return this._address;
	}
	
	public String getPatientId()
	{
		return this._patientId;
	}
	
	public String getUniqueEmailId()
	{
		return this._UniqueEmailId;
	}
	
	public String getUniqueEmailPwd()
	{
		return this._UniqueEmailPwd;
	}
	
	public String getCity()
	{
		return this._city;
	}
	
	public String getState()
	{
		return this._state;
	}
	
	public String getZipCode()
	{
		return this._zip;
	}
	
	public String getCountry()
	{
		return this._country;
	}
	
	public String getExportStatus()
	{
		return this._ExportStatus;
	}
	
	public void setAge(int Age)
	{
		this._Age=Age;
	}
	
	public int getAge()
	{
		return this._Age;
	}

}

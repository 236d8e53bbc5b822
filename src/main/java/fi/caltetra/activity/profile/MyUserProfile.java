package fi.caltetra.activity.profile;

/**
 * The user's account and contact details. MyApplication stores it as Gson JSON, so the field
 * names are the stored keys. Text fields start null, so an empty form shows its hints; both
 * permissions start false until the user allows them.
 */
public class MyUserProfile {

	private String name = null;
	private String email = null;
	private String phone = null;
	private String home_address = null;
	private String work_address = null;
	private String password = null;
	private boolean allow_emails = false;
	private boolean allow_data_gather = false;

	public MyUserProfile() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getHome_address() {
		return home_address;
	}

	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}

	public String getWork_address() {
		return work_address;
	}

	public void setWork_address(String work_address) {
		this.work_address = work_address;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAllow_emails() {
		return allow_emails;
	}

	public void setAllow_emails(boolean allow_emails) {
		this.allow_emails = allow_emails;
	}

	public boolean isAllow_data_gather() {
		return allow_data_gather;
	}

	public void setAllow_data_gather(boolean allow_data_gather) {
		this.allow_data_gather = allow_data_gather;
	}

	private static boolean same(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}

	/**
	 * Equal when every field is equal; a null text differs from an empty one.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof MyUserProfile))
			return false;
		MyUserProfile o = (MyUserProfile) obj;
		return same(name, o.name) && same(email, o.email)
				&& same(phone, o.phone)
				&& same(home_address, o.home_address)
				&& same(work_address, o.work_address)
				&& same(password, o.password)
				&& allow_emails == o.allow_emails
				&& allow_data_gather == o.allow_data_gather;
	}

	@Override
	public int hashCode() {
		return email == null ? 0 : email.hashCode();
	}

	/**
	 * The password is left out, since the profile is logged.
	 */
	@Override
	public String toString() {
		return "MyUserProfile [name=" + name + ", email=" + email
				+ ", phone=" + phone + ", home_address=" + home_address
				+ ", work_address=" + work_address + ", allow_emails="
				+ allow_emails + ", allow_data_gather=" + allow_data_gather
				+ "]";
	}

}

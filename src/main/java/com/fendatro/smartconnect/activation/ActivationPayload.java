/*
 * Holds one activation exchange as two inner objects, one for the values sent and one for the
 * values received back. Both are created with the payload and exposed as public fields: callers
 * fill mRequestParams through its setters and read mResponseParams after the exchange. Request
 * setters ignore null, so each request getter returns its initial value or the last non-null value
 * set.
 */
package com.fendatro.smartconnect.activation;

import com.sollevel.aca.ACARequestType;

/**
 * this class contains request parameters and response parameters
 * of an activation
 */
public class ActivationPayload
{
	/**
	 * RequestParams and ResponseParams are inner, non-static classes, so each instance belongs to
	 * an enclosing ActivationPayload. Outside this class a new one is made as payload.new
	 * RequestParams().
	 */
	public RequestParams mRequestParams = new RequestParams();
	public ResponseParams mResponseParams = new ResponseParams();

	public class RequestParams
	{
		/**
		 * Every string field starts as "", so a getter for a value that was never set returns ""
		 * rather than null.
		 */
		private String lang = "";
		private String targetplatform = "";
		private String targetclass = "";
		private String productname = "";
		private String productversion = "";
		private String guid = "";
		private String manufacturer = "";
		private String model = "";
		private String username = "";
		private String passwordpresent = "";
		// activation specific parameters
		private String profileid = "";
		private String customerid = "";
		private String timestamp = "";
		private String emailaddress = "";
		/**
		 * getRequestType returns Undefined until a non-null type is set.
		 */
		private ACARequestType requestType = ACARequestType.Undefined;

		public String getLang()
		{
			return lang;
		}

		public void setLang(String lang)
		{
			// A null argument leaves the previous value in place instead of clearing it. The other
			// request setters use the same guard, so a field can be reset to another string such
			// as "" but never to null.
			if (lang != null)
			{
				this.lang = lang;
			}
		}

		public String getTargetplatform()
		{
			return targetplatform;
		}

		public void setTargetplatform(String targetplatform)
		{
			if (targetplatform != null)
			{
				this.targetplatform = targetplatform;
			}
		}

		public String getTargetclass()
		{
			return targetclass;
		}

		public void setTargetclass(String targetclass)
		{
			if (targetclass != null)
			{
				this.targetclass = targetclass;
			}
		}

		public String getEmailaddress()
		{
			return emailaddress;
		}

		public void setEmailaddress(String emailId)
		{
			if (emailId != null)
			{
				this.emailaddress = emailId;
			}
		}

		public String getProductname()
		{
			return productname;
		}

		public void setProductname(String productname)
		{
			if (productname != null)
			{
				this.productname = productname;
			}
		}

		public String getProductversion()
		{
			return productversion;
		}

		public void setProductversion(String productversion)
		{
			if (productversion != null)
			{
				this.productversion = productversion;
			}
		}

		public String getGuid()
		{
			return guid;
		}

		public void setGuid(String guid)
		{
			if (guid != null)
			{
				this.guid = guid;
			}
		}

		public String getManufacturer()
		{
			return manufacturer;
		}

		public void setManufacturer(String manufacturer)
		{
			if (manufacturer != null)
			{
				this.manufacturer = manufacturer;
			}
		}

		public String getModel()
		{
			return model;
		}

		public void setModel(String model)
		{
			if (model != null)
			{
				this.model = model;
			}
		}

		public String getUsername()
		{
			return username;
		}

		public void setUsername(String username)
		{
			if (username != null)
			{
				this.username = username;
			}
		}

		public String getPasswordpresent()
		{
			return passwordpresent;
		}

		public void setPasswordpresent(String passwordpresent)
		{
			if (passwordpresent != null)
			{
				this.passwordpresent = passwordpresent;
			}
		}

		public String getProfileid()
		{
			return profileid;
		}

		public void setProfileid(String profileid)
		{
			if (profileid != null)
			{
				this.profileid = profileid;
			}
		}

		public String getCustomerid()
		{
			return customerid;
		}

		public void setCustomerid(String customerid)
		{
			if (customerid != null)
			{
				this.customerid = customerid;
			}
		}

		public String getTimestamp()
		{
			return timestamp;
		}

		public void setTimestamp(String timestamp)
		{
			if (timestamp != null)
			{
				this.timestamp = timestamp;
			}
		}

		public ACARequestType getRequestType()
		{
			return requestType;
		}

		public void setRequestType(ACARequestType requestType)
		{
			// The enum setter has the same guard: passing null keeps the current request type.
			if (requestType != null)
			{
				this.requestType = requestType;
			}
		}
	}

	public class ResponseParams
	{
		private String httpResponseCode = "";
		private String error = "";
		private String acaMigarationResponseCode = "";
		private String timestamp = "";
		private String username = "";

		public String getHttpResponseCode()
		{
			return httpResponseCode;
		}

		public void setHttpResponseCode(String httpResponseCode)
		{
			// setError and setAcaMigarationResponseCode also ignore null and keep the previous
			// value.
			if (httpResponseCode != null)
			{
				this.httpResponseCode = httpResponseCode;
			}
		}

		public String getError()
		{
			return error;
		}

		public void setError(String error)
		{
			if (error != null)
			{
				this.error = error;
			}
		}

		public String getAcaMigarationResponseCode()
		{
			return acaMigarationResponseCode;
		}

		public void setAcaMigarationResponseCode(
				String acaMigarationResponseCode)
		{
			if (acaMigarationResponseCode != null)
			{
				this.acaMigarationResponseCode = acaMigarationResponseCode;
			}
		}

		public String getTimestamp()
		{
			return timestamp;
		}

		public void setTimestamp(String timestamp)
		{
			// Stores the argument as given, so after setTimestamp(null), getTimestamp returns null
			// rather than "".
			this.timestamp = timestamp;
		}

		public String getUsername()
		{
			return username;
		}

		public void setUsername(String username)
		{
			// Like setTimestamp, this setter has no null check, so a null username replaces the
			// empty default.
			this.username = username;
		}
	}
}

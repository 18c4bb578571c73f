/*
 * Configures CertificateDb for certificate registration records by passing it the table name, the
 * cert_reg.db file name, the schema table and the version the caller chooses.
 */
package com.sollevel.cert;

import android.content.Context;

/**
 * Class which deals with Certificates used in the OM workflow
 *  
 *
 */
public class CertRegistrationDb extends CertificateDb {

	private static final String TAG = "OM.CertRegistrationDb";
	private static CertRegistrationDb sCertRegistrationDb = null;
	private static final String mTableName = "om_registration_table";
	private static final String CERT_DB = "cert_reg.db";	
	
	/**
	 * One row per schema version, holding the SQL to create, insert, list columns, select by row
	 * id and drop; the insert's four placeholders follow CertDbVersion_1.bind.
	 */
	private static String[][] mSchemaTable = { // initial version of schema table
		{ 
			"create table om_registration_table (id integer primary key autoincrement, issued_by text, issued_to text, uname text, cert blob)",
			"insert into om_registration_table (issued_by, issued_to, uname, cert) values (?,?,?,?)",
			"id,issued_by,issued_to,uname,cert",
			"id=",
			"drop table om_registration_table"
		}};	
		
	public CertRegistrationDb(Context ctx, CertDbFactory.CM_DB_VERSION v) {
		super(ctx, mTableName, CERT_DB, mSchemaTable, v);
	}
}

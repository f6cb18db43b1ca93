package com.velronia.sradef.export.servlet;

import com.velronia.sradef.records.SqlRecord2;

/**
 * Pairs an entry described in an imported XML file with its database record.
 */
public class SyncEntry { 


		private  SqlRecord2 descriptor = new SqlRecord2( null );
		
		private  SqlRecord2 dbRecord;
		
		public  SqlRecord2 getDescriptor() {
			return descriptor;
		}
		public void setDescriptor( SqlRecord2 descriptor) {
			this.descriptor = descriptor;
		}
		public void setDbRecord(  SqlRecord2 r){
			dbRecord = r;
		}
		public  SqlRecord2 getDbRecord( ){
			return dbRecord;
		}


}

/*
 * Inverts the user-to-groups listing of one provider into a map from group name to user ids. The
 * map is built once in the constructor and read through getUsers. If the listing throws, the error
 * is logged and the map keeps whatever was added before the failure.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceUser;
import com.soltanor.mv.tool.utilities.LoggingUtil;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebServiceGroupUsersProvider {
	/**
	 * Each list holds a user id at most once, in the order the users were listed.
	 */
	private Map<String, ArrayList<String>> m_groupUsers = new HashMap<String, ArrayList<String>>();
	
	public WebServiceGroupUsersProvider(WebServiceProviderDescriptor provider){
		WebServiceUser[] users = null;
		try {
			users = TLUtil.getInstance().listUsers(provider);

			for(int i=0; i < users.length; i++){
				WebServiceUser user = users[i]; 
				String userid = user.getId();
				ArrayList<String> groups = user.getGroups();
				for(String group : groups) {
					ArrayList<String> list = m_groupUsers.get(group);
					if(list == null) {
						list = new ArrayList<String>();
						m_groupUsers.put(group, list);
					}
					// Skips a user id already in this group's list, for example when a user's
					// groups name the same group twice.
					if(!list.contains(userid))
						list.add(userid);
				}
			}

		}catch(Exception ex){
			LoggingUtil.logError("com.soltanor.mv.tool", ex.getLocalizedMessage(), ex); //$NON-NLS-1$
		}
	}
	/**
	 * Returns the stored list itself, or null for a group no listed user belongs to.
	 */
	public ArrayList<String> getUsers(String group) {
		return m_groupUsers.get(group);
	}
}

/*
 * Holds one URI's access rule: four HTTP method flags and a list of group names. The copy
 * constructor starts from the empty defaults, then copies the other instance's fields, with groups
 * going through setGroups so the copy owns a separate list. addGroup skips names already present,
 * and getHTTPMethods renders the enabled methods as text.
 */
package com.soltanor.mv.tool.ui;

import java.util.ArrayList;
import java.util.Iterator;

public class URIAccessControl {
	private String URI;
	private boolean HTTP_Get;
	private boolean HTTP_Put;
	private boolean HTTP_Post;
	private boolean HTTP_Delete;
	private ArrayList<String> groups;
	
	/**
	 * A null argument leaves the empty defaults set by the no-argument constructor.
	 */
	public URIAccessControl(URIAccessControl ac)
	{
		this();
		if(ac != null)
		{
			URI = ac.getURI();
			HTTP_Get = ac.isHTTP_Get();
			HTTP_Put = ac.isHTTP_Put();
			HTTP_Post = ac.isHTTP_Post();
			HTTP_Delete = ac.isHTTP_Delete();
			setGroups(ac.getGroups());
		}
	}
	
	
	public URIAccessControl()
	{
		groups = new ArrayList<String>();
		URI = ""; 
		HTTP_Get = false ;
		HTTP_Put = false;
		HTTP_Post = false;
		HTTP_Delete = false;
		
	}
	
	public String getURI() {
		return URI;
	}
	public void setURI(String uRI) {
		URI = uRI;
	}
	public boolean isHTTP_Get() {
		return HTTP_Get;
	}
	public void setHTTP_Get(boolean hTTP_Get) {
		HTTP_Get = hTTP_Get;
	}
	public boolean isHTTP_Put() {
		return HTTP_Put;
	}
	public void setHTTP_Put(boolean hTTP_Put) {
		HTTP_Put = hTTP_Put;
	}
	public boolean isHTTP_Post() {
		return HTTP_Post;
	}
	public void setHTTP_Post(boolean hTTP_Post) {
		HTTP_Post = hTTP_Post;
	}
	public boolean isHTTP_Delete() {
		return HTTP_Delete;
	}
	public void setHTTP_Delete(boolean hTTP_Delete) {
		HTTP_Delete = hTTP_Delete;
	}
	public ArrayList<String> getGroups() {
		return groups;
	}
	/**
	 * Copies element by element into a new list, so later changes to the caller's list don't reach
	 * this one; a null argument throws.
	 */
	public void setGroups(ArrayList<String> groups) {
		
		this.groups = new ArrayList<String>();
		
		Iterator<String> itr = groups.iterator();
		
		while(itr.hasNext())
		{
			this.groups.add(itr.next());
		}
	}
	
	public void addGroup(String group)
	{
		if(!groups.contains(group))
		{
			groups.add(group);
		}
	}
	
	public void removeGroup(String group)
	{
		if(groups.contains(group))
		{
			groups.remove(group);
		}
	}
	
	public void clearGroups()
	{
		groups.clear();
	}
	
	/**
	 * Adds each enabled method plus a space in the fixed order GET, POST, PUT, DELETE, trims, then
	 * turns spaces into ", "; GET and PUT give "GET, PUT", none gives "".
	 */
	public String getHTTPMethods()
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append(HTTP_Get   ?  "GET " : "");
		builder.append(HTTP_Post  ?  "POST " : "");
		builder.append(HTTP_Put   ?  "PUT " : "");
		builder.append(HTTP_Delete ? "DELETE " : "");
		
		return builder.toString().trim().replace(" ", ", ");
	}
}

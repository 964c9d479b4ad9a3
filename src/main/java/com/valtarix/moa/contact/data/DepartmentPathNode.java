/*
 * Pairs a department id with a display name; Department.findByIdList compares only nodeId at each
 * level of its path.
 */
package com.valtarix.moa.contact.data;

public class DepartmentPathNode{

	public String nodeId;

	public String nodeName;

	public DepartmentPathNode(){
	}

	public DepartmentPathNode(String id, String name){
		this.nodeId = id;
		this.nodeName = name;
	}

}

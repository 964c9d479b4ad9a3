/*
 * Tree node of an organization: each department holds its persons, its child departments, a name,
 * a count and a set of person ids. Two static searches walk the tree. findById does a depth-first
 * search over all descendants. findByIdList follows an exact path of ids from the root down to one
 * node.
 */
package com.valtarix.moa.contact.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Department implements Serializable{

	private static final long serialVersionUID = 4058419474658201775L;

	public List<Person> mPersons = new ArrayList<Person>();
	public List<Department> mDepartments = new ArrayList<Department>();
	public String mName;
	public int mCount;
	public String mDepartmentId;
	public Set<String> mPersonIds;

	public Department(){}

	/**
	 * Shallow copy: new lists over the same Person and Department objects, while mPersonIds refers
	 * to the very same set as the source.
	 */
	public Department(Department d){
		mPersons = new ArrayList<Person>(d.mPersons);
		mDepartments = new ArrayList<Department>(d.mDepartments);
		mName = d.mName;
		mCount = d.mCount;
		mDepartmentId = d.mDepartmentId;
		mPersonIds = d.mPersonIds;
	}

	/**
	 * Pre-order depth-first search: it checks the node itself, then each child in list order, and
	 * returns the first match; an empty id or a null node gives null.
	 */
	public static Department findById(Department department, String departmentId){
		Department rv = null;

		if(TextUtils.isEmpty(departmentId) || department == null){
			return rv;
		}

		if(departmentId.equals(department.mDepartmentId)){
			rv = department;
		}else{
			if(department.mDepartments != null && department.mDepartments.size() > 0){
				for(int i = 0; i < department.mDepartments.size(); i++){
					rv = findById(department.mDepartments.get(i), departmentId);
					if(rv != null){
						break;
					}
				}
			}
		}

		return rv;
	}

	/**
	 * The first path node must match the given department, and each later node selects the child
	 * with that id. For example, path [root, A, B] returns B only if A is a child of root and B a
	 * child of A; any step without a match returns null.
	 */
	public static Department findByIdList(Department department, ArrayList<DepartmentPathNode> idList){
		Department rv = null;

		if(idList == null || idList .size() <= 0){
			return rv;
		}

		if(idList.get(0).nodeId.equals(department.mDepartmentId)){
			rv = department;
		}else{
			return null;
		}

		if(idList.size() > 0){
			// Starts at index 1 because index 0 was already matched against the given department.
			for(int i = 1; i < idList.size(); i++){
				boolean find = false;
				if(rv.mDepartments != null && rv.mDepartments.size() > 0){
					for(int j = 0; j < rv.mDepartments.size(); j++){
						if(rv.mDepartments.get(j).mDepartmentId.equals(idList.get(i).nodeId)){
							rv = rv.mDepartments.get(j);
							find = true;
							break;
						}
					}
				}else{
					return null;
				}
				if(!find){
					return null;
				}
			}
		}

		return rv;
	}
}

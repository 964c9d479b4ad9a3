package com.valtarix.moa.appguide;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter for the pager in this package. Each ViewGroup overload forwards to its View overload, so
 * a subclass may override either form.
 */
public abstract class PagerAdapterBase {

	private DataSetObservable observable = new DataSetObservable();

	static final int POSITION_UNCHANGED = -1;

	/**
	 * This method should be implemented by subclasses.
	 * 
	 * @return number of item to display
	 */
	public abstract int getCount();

	/**
	 * This method should be implemented by subclasses.
	 * 
	 * @return true if the object and view is bind.
	 */
	public abstract boolean isViewFromObject(View arg0, Object arg1);

	/**
	 * prepare created view for ViewPager.
	 */
	public void startUpdate(ViewGroup container) {
		startUpdate((View) container);
	}

	/**
	 * Empty by default.
	 */
	public void startUpdate(View container) {
	}

	/**
	 * This method should be overridden to instantiate view.
	 */
	public Object instantiateItem(View container, int position) {
		// Reached only when neither instantiateItem overload is overridden.
		throw new UnsupportedOperationException("Required method instantiateItem was not overridden");
	}

	/**
	 * created view for ViewPager.
	 */
	public Object instantiateItem(ViewGroup container, int position) {
		return instantiateItem((View) container, position);
	}

	/**
	 * This method should be overridden to remove pager object.
	 */
	public void destroyItem(View container, int position, Object object) {
		// Reached only when neither destroyItem overload is overridden.
		throw new UnsupportedOperationException("Required method destroyItem was not overridden");
	}

	/**
	 * destroy created view for ViewPager.
	 */
	public void destroyItem(ViewGroup container, int position, Object object) {
		destroyItem((View) container, position, object);
	}

	/**
	 * set primary view, empty by default.
	 */
	public void setPrimaryItem(View container, int position, Object object) {
	}

	/**
	 * set primary view for ViewPager.
	 */
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		setPrimaryItem((View) container, position, object);
	}

	/**
	 * finish created view, empty by default.
	 */
	public void finishUpdate(View container) {
	}

	/**
	 * finish created view for ViewPager.
	 */
	public void finishUpdate(ViewGroup container) {
		finishUpdate((View) container);
	}

	/**
	 * No state is saved by default.
	 */
	public Parcelable saveState() {
		return null;
	}

	/**
	 * No state is restored by default.
	 */
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Default is {@link #POSITION_UNCHANGED}.
	 */
	public int getItemPosition(Object object) {
		// -1 tells the pager that an item keeps its position when the data changes.
		return POSITION_UNCHANGED;
	}

	/**
	 * Relative page width, 1 by default.
	 */
	public float getPageWidth(int position) {
		// 1 means each page fills the pager's full width.
		return 1.f;
	}

	/**
	 * Package-private, so only classes in this package can register observers.
	 */
	void registerDataSetObserver(DataSetObserver observer) {
		this.observable.registerObserver(observer);
	}

	void unregisterDataSetObserver(DataSetObserver observer) {
		this.observable.unregisterObserver(observer);
	}

}

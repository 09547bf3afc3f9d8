/*
 * Shows one MainFragment at a time in a single container. SetFragmentManager must come first: it
 * stores the FragmentManager and container id and creates the fragment map. addFragment skips a
 * request for the id already shown, then addNewFragment builds a new fragment from
 * MainFragmentFactory, replaces the container's content, passes the title to the interface and
 * records the fragment by id. The state-loss variant does the same with commitAllowingStateLoss,
 * and onBack forwards to the current fragment.
 */
package com.renvevel.aiproforremote.manager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renvevel.aiproforremote.app.BaseApplication;
import com.renvevel.aiproforremote.app.MainFragment;
import com.renvevel.aiproforremote.appinterface.MainFragmentManagerInterface;
import com.renvevel.aiproforremote.factory.MainFragmentFactory;

import java.util.HashMap;

public class MainFragmentManager 
{
	static final String TAG = "Aipro-MainFragmentManager";
	
	public static enum Fragment_Name
	{
        FRAGMENT_NULL,
		FRAGMENT_SYNC,
		FRAGMENT_LOCALFILE,
		FRAGMENT_REMOTE,
		FRAGMENT_CLOUDSOURCE,
		FRAGMENT_SHARED,
	}
	
	void Logd(String str)
	{
		BaseApplication.Logd(TAG, str);
	}
	
	void Loge(String str)
	{
		BaseApplication.Loge(TAG, str);
	}
	
    /**
     * Keyed by fragment id; each add stores the new instance, replacing any earlier one with that
     * id.
     */
    private HashMap<Integer, MainFragment> mFragments;
    public  MainFragment    mCurrentFragment;
    public  int             mCurrentFragmentId;
    boolean                 mbHaveFragment;

    FragmentManager         mFragmentManager;
    int                     mViewContainerId;

    MainFragmentManagerInterface mainFragmentManagerInterface;
    
    public MainFragmentManager( MainFragmentManagerInterface  pinterface)
    {
    	// The interface receives each new fragment's title; the map stays null until
    	// SetFragmentManager runs.
    	mainFragmentManagerInterface = pinterface;
    }
    
    void initMember()
    {
    	mFragments = new HashMap<Integer, MainFragment> ();
    	
        mbHaveFragment=false;
        
        mCurrentFragmentId  = -1;
        mCurrentFragment    = null;
    }
    
    public void    SetFragmentManager( FragmentManager pManager, int pViewContainerId )
    {
    	mFragmentManager = pManager;
    	mViewContainerId = pViewContainerId;
    	
    	// Calling this again forgets the current id and recorded fragments, so any id can be added
    	// anew.
    	initMember();
    }
    
    public void addFragment( int pfragmentid )
    {
    	if( mFragmentManager==null )
    	{
    		Loge("Your forget SetFragmentManager for MainFragmentManager, So it's can work normal");
    		return ;
    	}
    	
    	// Asking again for the current id does nothing. The id is recorded before creation; if
    	// addNewFragment fails it is cleared, so a retry with the same id switches again.
    	if( mCurrentFragmentId != pfragmentid )
    	{
        	mCurrentFragmentId = pfragmentid;
        	addNewFragment(pfragmentid);
    	}
    }

    public void addNewFragment( int pFragmentId )
    {
        try
        {
            System.out.println("++++++ MNO MainFragmentManager addFragment -> addNewFragment");
            MainFragment nFragment = MainFragmentFactory.getFunctionItem(pFragmentId);

            FragmentTransaction transaction = mFragmentManager.beginTransaction();

            if (mCurrentFragment != null)
            {
            }

            // replace removes whatever the container holds, so only the new fragment remains in
            // it.
            transaction.replace(mViewContainerId, nFragment);
            transaction.commit();

            mCurrentFragment = nFragment;
            mainFragmentManagerInterface.setTitle(mCurrentFragment.getmFragmentTitle());
            mFragments.put(pFragmentId, mCurrentFragment);
        }
        catch( Exception e)
        {
        	e.printStackTrace();
        	// FragmentTransaction.commit throws after the activity's state is saved; resetting the
        	// id lets addFragment retry the same id.
        	mCurrentFragmentId = -1;
        }
    }
    
    /**
     * Skips the FragmentManager check and leaves mCurrentFragmentId unchanged, so addFragment
     * still compares against the previous id.
     */
    public void addNewFragmentAllowingStateLoss(int pFragmentId) 
    {
    	try
    	{
    		MainFragment nFragment = MainFragmentFactory.getFunctionItem(pFragmentId);
    		
    		FragmentTransaction transaction = mFragmentManager.beginTransaction();

    		if (mCurrentFragment != null)
    		{
    		}

    		transaction.replace(mViewContainerId, nFragment);
    		transaction.commitAllowingStateLoss();
    		
    		mCurrentFragment = nFragment;
    		mainFragmentManagerInterface.setTitle(mCurrentFragment.getmFragmentTitle());
    		mFragments.put(pFragmentId, mCurrentFragment);
    	}
    	catch( Exception e)
        {
        	e.printStackTrace();
        }
    }
    
    public boolean onBack()
    {
    	// Requires a fragment to have been added; mCurrentFragment is null before that.
    	return mCurrentFragment.onBack();
    }

    public MainFragment getMainFragment(){
    	return mCurrentFragment;
    }
    
}

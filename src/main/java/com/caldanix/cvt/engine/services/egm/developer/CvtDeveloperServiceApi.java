package com.caldanix.cvt.engine.services.egm.developer;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;

/**
 * The public face of the developer service. Scripts run through the test case universe runner,
 * with either the runner's binding or one the caller supplies.
 */
public interface CvtDeveloperServiceApi extends CvtEgmPlatformServiceApi {

    /**
     * @param newListener  Add a listener for global events
     */
    public void addListener(CvtDeveloperServiceListener newListener);

    /**
     *
     * @param script   The script to execute
     * @return The result of the script execution
     */
    public Object executeScript(GroovyScript script);

    /**
     *
     * @param binding The binding to use
     * @param script The script to execute
     * @return The result of the script execution
     */
    public Object executeScript(CaldaNixBinding binding, GroovyScript script);

    /**
     * @return A binding for use during script execution
     */
    public CaldaNixBinding getBinding();

    /**
     * @param l  Remove a listener from the global events
     */
    public void removeListener(CvtDeveloperServiceListener l);
}

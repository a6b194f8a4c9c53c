package com.caldanix.cvt.engine.services.egm.tcur;

import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;

/**
 * Via an object of this type, the engine plugs an implementer of this interface
 * into the EGM and subsequently gives the instance of the class implementing
 * this interface, the chance to watch transcript messages that are flowing
 * to/from the DUT.<br>
 * <br>
 *
 * The engine will call the #initialize API on this interface in order to allow
 * the CVT to set up any state it may wish to leverage.  During the test case
 * universe's execution, all messages flowing to/from the DUT will be noted
 * via this object's #reportMessage API.  Then, when the Test Case Universe
 * completes, the engine will call the #cleanUp API in order to give the
 * object instance a chance to clean up any internal data.  <em>However, it is
 * the job of the CVT to report the final results of the operations performed
 * in #cleanUp via getEngineResults and getCvtExceptions per usual.  </em>
 */
public interface TranscriptProcessingMachine
{
    /**
     * After the instance of this has been plugged in, the EGM will call this
     * method so that instances of this may initialize their internal state
     * prior to handle transcript messages.<br>
     * <br>
     *
     * NOTE: the derived class is responsible for all CvtResult reporting as it
     * discovers them.<br>
     */
    void initialize();

    /**
     * Provides the instance of the object implementing this interface with the
     * chance to report all messages flowing to/from the DUT.<br>
     * <br>
     *
     * NOTE: the derived class is responsible for all CvtResult reporting as it
     * discovers them.<br>
     *
     * @param message The transcript message.
     *
     * @return {@code true} if the derived class set this message aside for
     *         its own purposes, otherwise {@code false}.
     */
    boolean reportMessage(final TranscriptableMessage message);

    /**
     * After the #reportMessage API has been called during step execution, the
     * engine will call this API in order to give the object instance a chance
     * to clean up any internal data.<br>
     * <br>
     *
     * NOTE: the derived class is responsible for all CvtResult reporting as
     * it discovers them.<br>
     */
    void cleanUp();
}

/*
 * Builds a G2S setActiveDenoms request as a W3C DOM document with one activeDenom child per
 * denomination id, and holds EGM error code strings; the class has only static members.
 */
package com.caldanix.cvt.testcases.gameplay;

import com.caldanix.gsa.g2s.core.types.G2sDenomId;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.utils.W3CUtils;

public final class GamePlayTcdUtil
{

	//========================================================================================
	// these are the exceptions that can be thrown by the EGM
	//========================================================================================
	public static final String E_GP_00001 = "E-GP-00001";
	public static final String E_GP_00002 = "E-GP-00002";
	public static final String E_GP_00003 = "E-GP-00003";
	public static final String E_GP_00004 = "E-GP-00004";
	public static final String E_GP_00005 = "E-GP-00005";
	/**
	 * An empty collection yields a document holding just the setActiveDenoms root, and children
	 * follow the collection's iteration order.
	 */
	public static Document toSetActiveDenomDom(final Collection<G2sDenomId> denoms) throws W3CUtils.W3CUtilsException
	{
		// build the setActiveDenoms request
		Document payload = W3CUtils.getDocumentBuilder().newDocument();

		Element root = payload.createElementNS("http://www.gamingstandards.com/g2s/schemas/v1.0.3", "setActiveDenoms");
		payload.appendChild(root);
		Element activeDenom;

		for (G2sDenomId denom : denoms)
		{
			activeDenom = payload.createElementNS("http://www.gamingstandards.com/g2s/schemas/v1.0.3", "activeDenom");
			// Each element carries its id as a g2s-prefixed denomId attribute in the same
			// namespace as the elements.
			W3CUtils.addAttribute(activeDenom, "http://www.gamingstandards.com/g2s/schemas/v1.0.3", "g2s", "denomId", denom.getValue());
			root.appendChild(activeDenom);
		}
		return payload;
	}
	/**
	 * Private so the static helper is never instantiated.
	 */
	private GamePlayTcdUtil()
	{
	}
}

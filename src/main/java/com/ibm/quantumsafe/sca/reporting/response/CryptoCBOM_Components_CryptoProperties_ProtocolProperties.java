/*
 * Holds no fields, so Gson writes an instance as an empty JSON object.
 */
package com.ibm.quantumsafe.sca.reporting.response;

public class CryptoCBOM_Components_CryptoProperties_ProtocolProperties { 
}

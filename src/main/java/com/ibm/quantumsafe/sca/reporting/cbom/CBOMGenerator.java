/*
 * Turns scan findings into a cryptography bill of materials, held in a CryptoCBOM that the caller
 * supplies and that is changed in place. generate first fills the header once through
 * initializeCBOM, then walks two levels of findings. Each crypto_info entry becomes one component.
 * For each top-level finding, the component refs are gathered into one "uses" dependency whose ref
 * is the metadata component's ref set during initialization. getJson renders the current state as
 * formatted JSON.
 */
package com.ibm.quantumsafe.sca.reporting.cbom;

import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Components;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Components_CryptoProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Components_CryptoProperties_AlgorithmProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Components_CryptoProperties_DetectionContext;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Components_CryptoProperties_RelatedCryptoMaterialProperties;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Dependencies;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Metadata;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Metadata_Component;
import com.ibm.quantumsafe.sca.reporting.response.CryptoCBOM_Metadata_Tools;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children;
import com.ibm.quantumsafe.sca.reporting.response.CryptoFindings_Children_Children_CryptoInfo;
import com.turandot.framework.gson.GsonHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class CBOMGenerator {
	
	/**
	 * Local date and time to milliseconds, with no zone or offset, used for the metadata
	 * timestamp.
	 */
	DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
	
    private CryptoFindings cryptoFindings;
	
	private CryptoCBOM cryptoCBOM;
	
	public CBOMGenerator(CryptoFindings cryptoFindings, CryptoCBOM cryptoCBOM) {
		this.cryptoCBOM = cryptoCBOM;
		this.cryptoFindings = cryptoFindings;
	}
	
	public void generate() {
		
		initializeCBOM();
		
		// The top-level children list must be non-null; a child whose own children are null adds
		// no dependency entry.
		for (CryptoFindings_Children childLevel1 : cryptoFindings.getChildren()) {
			
			List<CryptoFindings_Children_Children> children = childLevel1.getChildren();
			
			if (null != children) {
				
				// Refs gathered here belong to this top-level child only; if none of its children
				// carry crypto_info, the dependency is still added with an empty list.
				List<String> dependsOn = new ArrayList<String>();
				
				for (CryptoFindings_Children_Children child : children) {
					List<CryptoFindings_Children_Children_CryptoInfo> cryptoInfo = child.getCrypto_info();
					
					if (cryptoInfo != null) {
					
						for (CryptoFindings_Children_Children_CryptoInfo info : cryptoInfo) {
							CryptoCBOM_Components component = new CryptoCBOM_Components();
							component.setType("crypto-asset");
							String fileName = info.getFile_path();
							// The random UUID keeps refs distinct when one file yields several
							// entries, e.g. path src/A.java gives "src/A.java@src/A.java@"
							// followed by a fresh UUID.
							String bomRef = fileName+"@"+fileName+"@"+UUID.randomUUID();
							component.setBom_ref(bomRef);
							component.setName(fileName);
							component.setVersion("");
							
							dependsOn.add(bomRef);
							
							CryptoCBOM_Components_CryptoProperties cryptoProperties = new CryptoCBOM_Components_CryptoProperties();
							// Asset type, primitive, mode, variant and function are copied
							// straight from the finding's crypto properties, which must be
							// non-null.
							cryptoProperties.setAssetType(info.getCrypto_properties().getAssetType());
							cryptoProperties.setScanner("Quantum Safe Explorer version 1.0");
							cryptoProperties.setRelatedCryptoMaterialProperties(new CryptoCBOM_Components_CryptoProperties_RelatedCryptoMaterialProperties());							
							
							CryptoCBOM_Components_CryptoProperties_AlgorithmProperties algoProperties = new CryptoCBOM_Components_CryptoProperties_AlgorithmProperties();
							algoProperties.setPrimitive(info.getCrypto_properties().getPrimitive());	
							algoProperties.setMode(info.getCrypto_properties().getMode());
							algoProperties.setVariant(info.getCrypto_properties().getVariant());
							algoProperties.setCryptoFunctions(Arrays.asList(info.getCrypto_properties().getCryptoFunction()));
							
							// Holds the finding's function only when it is non-null, so a missing
							// function becomes an empty list; this list replaces the one set just
							// above.
							List<String> cryptoFunctions = new ArrayList<>();
							if (null != info.getCrypto_properties().getCryptoFunction() ) {
								 cryptoFunctions.add(info.getCrypto_properties().getCryptoFunction());						
							}
							algoProperties.setCryptoFunctions(cryptoFunctions);
							
							cryptoProperties.setAlgorithmProperties(algoProperties);
							
							List<CryptoCBOM_Components_CryptoProperties_DetectionContext> detectionContextList = new ArrayList<CryptoCBOM_Components_CryptoProperties_DetectionContext>();
							CryptoCBOM_Components_CryptoProperties_DetectionContext detectionContext = new CryptoCBOM_Components_CryptoProperties_DetectionContext();
							detectionContext.setFilePath(fileName);
							// Each component records one detection context with a single call
							// line.
							detectionContext.setLineNumbers(Arrays.asList(info.getCall_line()));
							detectionContextList.add(detectionContext);
							
							cryptoProperties.setDetectionContext(detectionContextList);
							
							component.setCryptoProperties(cryptoProperties);
							
							cryptoCBOM.addComponent(component);
						}
					}
				}
				
				CryptoCBOM_Dependencies dependencies = new CryptoCBOM_Dependencies();
				dependencies.setDependencyType("uses");
				dependencies.setDependsOn(dependsOn);
				// Relies on initializeCBOM having already set the metadata component's ref.
				dependencies.setRef(cryptoCBOM.getMetadata().getComponent().getBomRef());
				
				// Appends to the list the CBOM already holds, so repeated generate calls on one
				// CBOM accumulate both components and dependencies.
				List<CryptoCBOM_Dependencies> dependenciesList = cryptoCBOM.getDependencies();
				dependenciesList.add(dependencies);
				
				cryptoCBOM.setDependencies(dependenciesList);
			}
		}
		
	}
	
	private void initializeCBOM() {
		
		
		// A blank timestamp marks an uninitialized CBOM; once it is set, later calls leave the
		// header, serial number and metadata ref unchanged.
		if (StringUtils.isBlank(cryptoCBOM.getMetadata().getTimestamp())) {

			cryptoCBOM.setBomFormat("CycloneDX");
			cryptoCBOM.setSpecVersion("1.4-cbom-1.0");
			// The serial number takes the urn:uuid: form with a fresh random UUID.
			cryptoCBOM.setSerialNumber("urn:uuid:"+UUID.randomUUID());
			cryptoCBOM.setVersion(1);
			
			CryptoCBOM_Metadata metadata = cryptoCBOM.getMetadata();
			metadata.setTimestamp(LocalDateTime.now().format(dateFormat));
			
			CryptoCBOM_Metadata_Tools tool = new CryptoCBOM_Metadata_Tools();
			tool.setVendor("ExampleCorp");
			tool.setName("Quantum Safe Explorer");
			tool.setVersion("1.0.0");
			
			metadata.addTool(tool);
			
			// The metadata and its component come from the CBOM and must already exist; only their
			// fields are filled here.
			CryptoCBOM_Metadata_Component metadataComponent = metadata.getComponent();
			metadataComponent.setType("file");
			metadataComponent.setName("cbom");
			metadataComponent.setVersion("1.0.0");
			metadataComponent.setBomRef("cbom:"+UUID.randomUUID());
		}
	}
	
	public String getJson( ) {
		return GsonHelper.toJsonFormatted(cryptoCBOM);
	}
}

/*
 * Accumulates scan statistics for the dashboard: scalar counters that are set or incremented, and
 * four sorted frequency maps keyed by name. The increment methods add to the running totals, and
 * clear() zeroes everything so one instance can be reused across runs. Gson serializes the @Expose
 * fields using the capitalized field names as JSON keys under its default naming policy. Only the
 * Instances, Libraries and Files maps have increment helpers; Algorithms is filled through its
 * getter or replaced through its setter.
 */
package com.ibm.quantumsafe.sca.reporting.response;

import com.google.gson.annotations.Expose;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CryptoDashboard {

	/**
	 * The counters are boxed Integers starting at 0; each increment unboxes and reboxes them, so a
	 * counter set to null through its setter throws NullPointerException on the next increment.
	 */
	@Expose private Integer Lines_scanned 				= 0;       // Number of lines scanned
	@Expose private Integer Files_scanned 				= 0;       // Number of Files in source code
	@Expose private Integer Methods_scanned 			= 0;       // Number of methods scanned
	@Expose private Integer External_functions 			= 0;       // Number of external functions
	@Expose private Integer Crypto_evidences 			= 0;     // Number of Crypto evidences found in source code
	@Expose private Integer Crypto_vulnerabilities 		= 0;
	@Expose private Integer Crypto_calls 				= 0;       // Number of crypto calls
	@Expose private Integer Function_calls 				= 0;       // Number of function calls
	@Expose private Integer Quantum_safe_algorithms 	= 0;       // Number of quantum safe algorithms
	@Expose private Integer Non_quantum_safe_algorithms = 0;       // Number of non quantum safe algorithms
	/**
	 * TreeMap keeps keys in ascending natural order, so the serialized maps list their entries
	 * alphabetically rather than in insertion order.
	 */
	@Expose private SortedMap<String, Integer> Algorithms = new TreeMap<>();              // Counter per algorithm
	@Expose private SortedMap<String, Integer> Instances  = new TreeMap<>();              // Counter per instance
	@Expose private SortedMap<String, Integer> Libraries  = new TreeMap<>();              // Counter per library
	@Expose private SortedMap<String, Integer> Files 	  = new TreeMap<>();              // Counter per file

	public CryptoDashboard() {
	}

	public Integer getLines_scanned() {
		return Lines_scanned;
	}

	public void setLines_scanned(Integer lines_scanned) {
		Lines_scanned = lines_scanned;
	}

	public Integer getFiles_scanned() {
		return Files_scanned;
	}

	public Integer getMethods_scanned() {
		return Methods_scanned;
	}

	public Integer getExternal_functions() {
		return External_functions;
	}

	public Integer getCrypto_evidences() {
		return Crypto_evidences;
	}

	public Integer getCrypto_vulnerabilities() {
		return Crypto_vulnerabilities;
	}

	public Integer getCrypto_calls() {
		return Crypto_calls;
	}

	public Integer getFunction_calls() {
		return Function_calls;
	}

	public Integer getQuantum_safe_algorithms() {
		return Quantum_safe_algorithms;
	}
	public void incrementNon_quantum_safe_algorithms() {
		Non_quantum_safe_algorithms++;
	}
	public void incrementQuantum_safe_algorithms() {
		Quantum_safe_algorithms++;
	}
	public Integer getNon_quantum_safe_algorithms() {
		return Non_quantum_safe_algorithms;
	}

	/**
	 * Returns the live map rather than a copy, so callers can add entries directly, and clear()
	 * empties the same object they hold.
	 */
	public Map<String, Integer> getAlgorithms() {
		return Algorithms;
	}

	public Map<String, Integer> getInstances() {
		return Instances;
	}

	public void setFiles_scanned(Integer files_scanned) {
		Files_scanned = files_scanned;
	}

	public void setMethods_scanned(Integer methods_scanned) {
		Methods_scanned = methods_scanned;
	}

	public void setExternal_functions(Integer external_functions) {
		External_functions = external_functions;
	}

	public void setCrypto_evidences(Integer crypto_evidences) {
		Crypto_evidences = crypto_evidences;
	}

	public void setCrypto_vulnerabilities(Integer crypto_vulnerabilities) {
		Crypto_vulnerabilities = crypto_vulnerabilities;
	}

	public void setCrypto_calls(Integer crypto_calls) {
		Crypto_calls = crypto_calls;
	}

	public void setFunction_calls(Integer function_calls) {
		Function_calls = function_calls;
	}

	public void setQuantum_safe_algorithms(Integer quantum_safe_algorithms) {
		Quantum_safe_algorithms = quantum_safe_algorithms;
	}

	public void setNon_quantum_safe_algorithms(Integer non_quantum_safe_algorithms) {
		Non_quantum_safe_algorithms = non_quantum_safe_algorithms;
	}

	/**
	 * Replaces the whole map with the caller's instance; later increments then write into that
	 * map, and a null map would make the next increment throw.
	 */
	public void setAlgorithms(SortedMap<String, Integer> algorithms) {
		Algorithms = algorithms;
	}

	public void setInstances(SortedMap<String, Integer> instances) {
		Instances = instances;
	}

	public void setLibraries(SortedMap<String, Integer> libraries) {
		Libraries = libraries;
	}

	public void setFiles(SortedMap<String, Integer> files) {
		Files = files;
	}
	
	public void incrementInstances(String key) {
		incrementFrequencyMap(key, Instances);
	}
	
	/**
	 * Adds one to the count for key, first seeding it with 0 when the key is absent: the first
	 * "AES" stores 0 and then 1, and a second call stores 2. Null keys are skipped entirely, which
	 * matters because containsKey(null) on a naturally ordered TreeMap throws
	 * NullPointerException.
	 */
	private void incrementFrequencyMap(String key, SortedMap<String, Integer> map) {
		if(key != null) {
			if(!map.containsKey(key)) {
				map.put(key, 0);
			}
			Integer i = map.get(key);
			i = i + 1;
			map.put(key, i);
		}else {
			int stop = 1;
		}
	}
	public Map<String, Integer> getLibraries() {
		return Libraries;
	}

	public void incrementLibraries(String key) {
		incrementFrequencyMap(key, Libraries);
	}

	public void incrementFiles(String key) {
		incrementFrequencyMap(key, Files);
	}

	public Map<String, Integer> getFiles() {
		return Files;
	}

	/**
	 * Unlike the single-step increments, this adds a caller-supplied amount; a negative argument
	 * lowers the total.
	 */
	public void incrementExternal_functions(int calls) {
		External_functions += calls;
	}

	/**
	 * Adds value to the running total, so per-file counts can be summed: 120 then 80 gives 200.
	 */
	public void incrementLines_scanned(int value) {
		Lines_scanned =  Lines_scanned +value;
	}

	public void incrementFiles_scanned() {
		Files_scanned++;
	}

	public void incrementMethods_scanned(int methodDefined) {
		Methods_scanned += methodDefined;
	}

	public void incrementFunction_calls(int methodCalls) {
		Function_calls += methodCalls;
	}


	/**
	 * Resets every scalar counter to 0 and empties the maps in place, so references obtained
	 * earlier from the getters stay valid but become empty.
	 */
	public void clear() {
		Crypto_calls 				= 0;
		Crypto_evidences 			= 0;
		Crypto_vulnerabilities 		= 0;
		External_functions 			= 0;
		Files_scanned 				= 0;
		Function_calls 				= 0;
		Lines_scanned 				= 0;
		Methods_scanned 			= 0;
		Non_quantum_safe_algorithms = 0;
		Quantum_safe_algorithms 	= 0;
		
		getAlgorithms().clear();
		getInstances().clear() ;
		getLibraries().clear();
		getFiles().clear() ;
		getAlgorithms().clear() ;
	}

	/**
	 * Sets Crypto_calls, as setCrypto_calls does.
	 */
	public void setCryptoCalls_calls(Integer crypto_calls) {
		Crypto_calls = crypto_calls;
		
	}
}

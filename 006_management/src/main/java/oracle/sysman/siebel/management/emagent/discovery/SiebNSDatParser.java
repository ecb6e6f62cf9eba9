/*
 * Parses a text file of bracketed, slash-separated path headers such as
 * "[/enterprises/E/servers/S/parameters/P]" into a tree of enterprise, server, component-group and
 * component objects. Each parameter or definition header is followed by key=value lines that end
 * at a blank line. parseFile finds enterprise headers and passes the shared reader down to nested
 * parse methods, one per path level. Each of those loops until it meets a header outside its own
 * path prefix, then pushes that header back through the nextLine flag so getLine returns it again
 * to the enclosing level. The pushback fields are instance state, so calls on one instance must
 * not overlap.
 */
package oracle.sysman.siebel.management.emagent.discovery;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiebNSDatParser {
	
	/**
	 * A single backslash, so the leading "[" of ENT matches literally instead of opening a
	 * character class.
	 */
	final static String MASK = "\\";
	final static String ENT = "[/enterprises/";
	final static String SUBSYS = "/named subsystems/";
	final static String SRV = "/servers/";	
	/**
	 * The optional "fixed " is capture group 1, so the name after PAR is group 2, which every
	 * parameter lookup reads.
	 */
	final static String PAR =  "/(fixed )?parameters/";
	final static String CGR =  "/component groups/";
	final static String CMP =  "/components/";	
	final static String DEF = "/definition/";
	/**
	 * Requires the header to end at the bracket, so "[/enterprises/E/servers/S]" matches a server
	 * pattern but that server's parameter headers do not.
	 */
	final static String TRAILER = "(\\])($)";
	/**
	 * Letters, digits, spaces and underscores only, so captured names pasted into later patterns
	 * add no regex metacharacters.
	 */
	final static String ID = "([a-zA-Z][a-zA-Z0-9 _]*)";
	final static String SV = "/version/VersionString";
	
	/**
	 * One-line pushback: when nextLine is false, getLine returns lastLine again instead of reading
	 * a new line.
	 */
	private String lastLine = null;
	private boolean nextLine = true;
	
	/**
	 * Resets the flag on each call, so a pushed-back line is repeated once only.
	 */
	private String getLine(BufferedReader r) throws IOException {
		if (nextLine) {
			lastLine = r.readLine();
		} 
		nextLine = true;
		return lastLine;
	}
	
	private Pattern getPattern(String basePattern) {
		String t = basePattern;
		Pattern p = Pattern.compile(t);
		return p;
	}
	
	public static void main(String[] args) {
		SiebNSDatParser parser = new SiebNSDatParser();
		try {
			parser.parseFile("D:\\sea80\\gtwysrvr\\admin\\siebns.dat", "siebel");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each matching enterprise header hands the reader to parseEnterprise, which pushes back the
	 * next foreign header for this loop to read. Returns null if no header matches; with a null
	 * target every enterprise is parsed and the last one is returned.
	 */
	public SiebelEnterprise parseFile(String path, String targetEnterprise) throws FileNotFoundException, IOException, Exception {
		
		Pattern entPattern = Pattern.compile(getPattern(MASK + ENT + ID + TRAILER).pattern());		
		
		SiebelEnterprise ent = null;
		
		BufferedReader r = new BufferedReader(new FileReader(path));
		
		String line = null;
		
		try {
		while ((line = getLine(r)) != null) {
			String enterprise = getMatch(entPattern, line, 1);
			if (enterprise != null) {
				if (targetEnterprise == null || enterprise.equalsIgnoreCase(targetEnterprise)) {
					ent = parseEnterprise(enterprise, r);
				}
			}
		}
		} finally {
			r.close();
		}
		
		return ent;
	}
	
	/**
	 * Returns the names of all enterprises in the file, in file order and without duplicates.
	 */
	public String[] getEnterpriseNames(String path) throws IOException {
		Pattern entPattern = getPattern(MASK + ENT + ID + TRAILER);
		ArrayList names = new ArrayList();
		BufferedReader r = new BufferedReader(new FileReader(path));
		String line = null;
		// Uses readLine directly, so the pushback state is neither used nor changed.
		while ((line = r.readLine()) != null) {
			String enterprise = getMatch(entPattern, line, 1);
			if (enterprise != null && !names.contains(enterprise)) {
				names.add(enterprise);
			}
		}
		r.close();
		return (String[]) names.toArray(new String[0]);
	}
	
	private String getMatch(Pattern p, String line, int group) {
		Matcher m = p.matcher(line);
		// find() lets the header sit anywhere in the line; group 0 is the whole match.
		if (m.find()) {
			return m.group(group);
		} else {
			return null;
		}
	}
	

	/**
	 * Tests each line for server, parameter, component-group and subsystem headers in that order
	 * and hands the reader to the first matching sub-parser. Other lines, including key=value
	 * lines of unrecognized subsections, are skipped.
	 */
	private SiebelEnterprise parseEnterprise(String enterpriseName, BufferedReader r) throws IOException, Exception {
			
		String ent_base = ENT + enterpriseName;
		
		Pattern serverPattern = getPattern(MASK + ent_base + SRV + ID + TRAILER);		
		Pattern entParamPattern = getPattern(MASK + ent_base + PAR + ID + TRAILER);
		Pattern subSysPattern = getPattern(MASK + ent_base + SUBSYS + ID + TRAILER);
		Pattern entCompGrpPattern = getPattern(MASK + ent_base + CGR + ID + TRAILER);
		
		SiebelEnterprise enterprise = new SiebelEnterprise(null, enterpriseName);

		String line = null;
		while ((line = getLine(r)) != null) {

			// The pushback lets parseFile read this foreign header again.
			if (line.startsWith("[") && !matchElement(line, ent_base)) {
				// finished reading enterprise
				
				nextLine = false;
				break;
			}
			
			// is there a server in this line?
			String serverName = getMatch(serverPattern, line, 1);

			if (serverName != null) {
				SiebelServer server = parseServer(enterprise, serverName, r);
				enterprise.getServers().put(serverName, server);
			} else { // continue evaluation

				// is there a enterprise param in this line?
				String param = getMatch(entParamPattern, line, 2);
				if (param != null) {
					String value = parseParam(r);					
					// A parameter named password, in any letter case, is stored as asterisks.
					if (param.equalsIgnoreCase("password")) {
						value = "********";
					}
					enterprise.addParam(param.toLowerCase(), value);
				} else { // continue evaluation 
					
					// is there a cg in this line?
					String groupName = getMatch(entCompGrpPattern, line, 1);
					if (groupName != null) {
						SiebelCompGroup group = parseCompGroup(enterprise, groupName, r);
						enterprise.getCompGroups().put(groupName, group);
					} else { // continue evaluation
						String subSystemName = getMatch(subSysPattern, line, 1);
						
						if (subSystemName != null) {
							// subsystem name						
							Map subSystem = parseSubSystems(enterprise, subSystemName, r);
							// Subsystems that are not enabled come back null and get no entry.
							if (subSystem != null) {
								enterprise.getSubSystems().put(subSystemName, subSystem);
							}
						}
					}
				}
			}
		}
		
		return enterprise;
	}

	/**
	 * Reads to the next blank line, which it consumes, or to end of file. Only the first "="
	 * splits key from value, so Value="a=b" yields a=b after one leading and one trailing quote
	 * are removed. The key must be "value" in any case; the last such line wins, and null means
	 * there was none.
	 */
	private String parseParam(BufferedReader r) throws IOException {
		String line = null;
		String result = null;
		while ((line = getLine(r)) != null) {
			line = line.trim();
			if (line.length() == 0) {
				// finished reading param
				break;
			}
			int eqPos = line.indexOf("=");
			if (eqPos == -1) {
				// the current line is not the value of the parameter [server|enterprise]
				continue;
			} 
			String key = line.substring(0, eqPos);
			String value = line.substring(eqPos + 1);			
			
			if (key.equalsIgnoreCase("value")) {
				if (value.startsWith("\"")) {
					value = value.substring(1);
				}
				if (value.endsWith("\"")) {
					value = value.substring(0, value.length() - 1);
				}
				result = value;
			}
		} // while
		
		return result;
	}
	
	/**
	 * Returns the map of lowercased parameters only if the last "enable state" definition reads
	 * "enabled" in any case; otherwise, including when no such definition appears, returns null.
	 */
	private Map parseSubSystems(SiebelEnterprise enterprise, String subSystemName, BufferedReader r) throws IOException {
		
		Map contents = new HashMap();
		
		String subsystem_base = ENT + enterprise.getName() + SUBSYS +  subSystemName;
		
		Pattern subSystemParamPattern = getPattern(MASK + subsystem_base + PAR + ID + TRAILER);
		Pattern subSystemDefPattern = getPattern(MASK + subsystem_base + DEF + ID + TRAILER);
		
		String line = null;
		
		// only enabled subsystems are returned
		
		boolean enabled = false;
		
		while ((line = getLine(r)) != null) {

			if (line.startsWith("[") && !matchElement(line, subsystem_base)) {
				// finished reading subsystem
				
				nextLine = false;
				break;
			}		
			// is there a subsystem param in this line?
			String param = getMatch(subSystemParamPattern, line, 2);
			if (param != null) {
				String value = parseParam(r);					
				contents.put(param.toLowerCase(), value);
			} else { // continue evaluation 
				// is there a definition in this line?
				String defName = getMatch(subSystemDefPattern, line, 1);			
				if (defName != null) {
					String value = parseParam(r);
					if (defName.equalsIgnoreCase("enable state")) {
						enabled = value.equalsIgnoreCase("enabled");
					}
				}
			}
		}
		
		return enabled ? contents : null;
	}

	/**
	 * Tests each line for the version header, then definitions, parameters and component groups;
	 * the version and the definitions are stored as lowercased attributes.
	 */
	private SiebelServer parseServer(SiebelEnterprise enterprise, String serverName, BufferedReader r) throws IOException {
		
		SiebelServer  server = new SiebelServer(enterprise, serverName);
		
		String server_base = ENT + enterprise.getName() + SRV + serverName;
		
		Pattern serverParamPattern = getPattern(MASK + server_base + PAR + ID + TRAILER);
		Pattern serverCompGrpPattern = getPattern(MASK + server_base + CGR + ID + TRAILER);
		// This pattern captures no name, so it is read as group 0.
		Pattern serverVersionPattern = getPattern(MASK + server_base + SV + TRAILER);
		Pattern serverDefPattern = getPattern(MASK + server_base + DEF + ID + TRAILER);
		
		String line = null;
		
		while ((line = getLine(r)) != null) {

			if (line.startsWith("[") && !matchElement(line, server_base)) {
				nextLine = false;
				break;
			}
			
			// check server version			
			String dummy = getMatch(serverVersionPattern, line, 0);
			
			if (dummy != null) {
				String version = parseParam(r);
				server.addAttribute("version", version);				
				continue;
			}
			
			//check server definitions
			String defName = getMatch(serverDefPattern, line, 1);
			
			if (defName != null) {
				String value = parseParam(r);
				server.getAttributes().put(defName.toLowerCase(), value);
 				continue;
			}
			
			// is there a param in this line?
			String param = getMatch(serverParamPattern, line, 2);
			
			if (param != null) {
				
				String value = parseParam(r);
			  server.addParam (param.toLowerCase(), value);
			} else { // continue evaluation 

				// is there a cg in this line?

				String groupName = getMatch(serverCompGrpPattern, line, 1);
				if (groupName != null) {
					SiebelCompGroup group = parseCompGroup(server, groupName, r);
					server.getCompGroups().put(groupName, group);
				}
			}
		}
		
		return server;
	}
	
	/**
	 * Rebuilds the header prefix from the parent chain: "[/enterprises/E/component groups/G" under
	 * an enterprise, or the same with "/servers/S" inserted under a server, whose parent supplies
	 * E. Any other parent type raises IllegalArgumentException.
	 */
	private SiebelCompGroup parseCompGroup(SiebelObject parent, String compgroup, BufferedReader r) throws IOException {
		
		SiebelCompGroup g = new SiebelCompGroup(parent, compgroup);
		String s;
		
		if (parent instanceof SiebelEnterprise) {		
			
			s = ENT + parent.getName() + CGR +  compgroup;
			
		} else if (parent instanceof SiebelServer) {
			
			s = ENT + parent.getParent().getName() + SRV + parent.getName() + CGR + compgroup;
			
		} else {
			
			throw new IllegalArgumentException("Passed incorrect Siebel parent object " + parent.getClass().getName());
			
		}
		
		Pattern cg_def_pattern = getPattern(MASK + s + DEF + ID + TRAILER);
		Pattern cg_comp_pattern = getPattern(MASK + s + CMP + ID + TRAILER);
		
		String line = null;
		
		while ((line = getLine(r)) != null) {
			
			if (line.startsWith("[") && !matchElement(line, s)) {
				//finished reading enterprise/server cg
				nextLine = false;
				break;
			} 

			String defName = getMatch(cg_def_pattern, line, 1);
			
			if (defName != null) {
				String value = parseParam(r);
				g.addAttribute(defName.toLowerCase(), value);
			} else {
				
				String compName = getMatch(cg_comp_pattern, line, 1);
				
				if (compName != null) {
					SiebelComponent comp = parseComponent(g, compName, r);					
					g.getComponents().put(compName, comp);
				}
			}
		}
		
		return g;
	}
	
	/**
	 * The group's parent decides whether the prefix includes "/servers/S"; for server groups the
	 * enterprise name comes one level higher still. Definitions become attributes and parameters
	 * become parameters, both lowercased.
	 */
	private SiebelComponent parseComponent(SiebelObject parent, String compName, BufferedReader r) throws IOException {
		
		SiebelComponent c =  new SiebelComponent(parent, compName);
		String s;
		
		SiebelObject grandParent = parent.getParent();
		
		if (grandParent  instanceof SiebelEnterprise) {
			s = ENT + grandParent.getName() + CGR + parent.getName() + CMP + compName;
		} else if (grandParent  instanceof SiebelServer) {
			SiebelObject grandGrandParent = grandParent.getParent();
			s = ENT + grandGrandParent.getName() + SRV + grandParent.getName() + CGR +  parent.getName() + CMP + compName;			
		} else {
			throw new IllegalArgumentException("Passed incorrect Siebel grand parent object " + grandParent.getClass().getName());
		}
		
		Pattern comp_def_pattern = getPattern(MASK + s + DEF + ID + TRAILER);
		Pattern comp_param_pattern = getPattern(MASK + s + PAR + ID + TRAILER);
		
		String line = null;
		
		while ((line = getLine(r)) != null) {
			
			if (line.startsWith("[") && !matchElement(line,  s)) {
				// finished reading component
				nextLine = false;
				break;
			}			
			
			String defName = getMatch(comp_def_pattern, line, 1);
			
			if (defName != null) {
				String value = parseParam(r);
				c.addAttribute(defName.toLowerCase(), value);
			} else {
				
				//look for component parameter
				String param = getMatch(comp_param_pattern, line, 2);
				if (param != null) {
					String value = parseParam(r);
				  c.addParam(param.toLowerCase(), value);
				}
			}
		}
		
		return c;
	}
	
	// true if the line belongs to the element, i.e. the base is followed by ']' or '/'
	private boolean matchElement(String line, String elementBase) {
		
		// The separator stays a space, and the test fails, unless the line is at least two
		// characters longer than the base. Example: base "[/enterprises/E" with line
		// "[/enterprises/E/servers/S]" gives '/', so true; line "[/enterprises/EX]" gives 'X', so
		// false, and a sibling whose name merely starts with E is not taken as part of E.
		char separator = ' ';
		
		if (line.length() > elementBase.length() + 1) {
			separator = line.charAt(elementBase.length());
		}
		
		return (line.toLowerCase().startsWith(elementBase.toLowerCase()) && (separator == ']' || separator == '/') );
	}
	
}

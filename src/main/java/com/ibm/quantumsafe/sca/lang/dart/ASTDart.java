/*
 * Reshapes a Dart token tree, read from a stream by ASTDocument, into structures for assignments,
 * conditions, loops, functions, calls, object and array literals and strings. Each method looks up
 * elements by tag name with getDescendantsOrSelf, then renames, wraps, unwraps, moves or removes
 * them in place. The document tree is the only state the methods share. Several passes depend on
 * elements that other passes create: processConditons works on the condition elements that
 * captureCondition makes, processFor and annotateAssignmentType need eq-assign elements from
 * processAssignment, and processCompoundAssign needs its lhs and rhs children. Callers must
 * therefore run them in that order.
 */
package com.ibm.quantumsafe.sca.lang.dart;

import com.turandot.framework.ast.ASTDocument;
import com.turandot.framework.ast.ASTElement;

import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class ASTDart extends ASTDocument {

	
	public ASTDart( InputStream stream ) {
		super( stream );
	}
	
	
	/**
	 * Wraps the first child of every while, if and else-if in a condition element; elements with
	 * no children are skipped.
	 */
	public void captureCondition() {
		
		for (ASTElement elem : getDescendantsOrSelf( "while", "if", "else-if" )) {
			if (elem.hasChild())
				elem.getFirstChild().wrap( "condition" );
		}	
		
	}

	
	/**
	 * An identifier whose only child is a left-parens group is a call such as foo(a, b). Each item
	 * child becomes a parameter and any other child is wrapped in one. The identifier then becomes
	 * executable-identifier, and the parens wrapper is dropped so the parameters sit directly
	 * under it.
	 */
	public void processFunctionCalls() {
		
		for (ASTElement elem : getDescendantsOrSelf( "identifier" )) {
			if (elem.getChildren().size() == 1 && elem.hasChild( "left-parens" )) {
				for (ASTElement item : elem.getFirstChild().getChildren()) {
					if (item.testName( "item" ))
						item.renameElement( "parameter" );
					else
						item.wrap( "parameter" );
				}
				elem.renameElement( "executable-identifier" );
				elem.getFirstChild().removeElementPreserveChildren();
			}
		}
	}

	
	/**
	 * Inserts a semicolon before var, if, function or while when its previous sibling is a
	 * left-parens, body, left-bracket or identifier, marking a statement boundary. Elements with
	 * no previous sibling are left alone.
	 */
	public void injectTerminator2() {
		
		ASTElement   prevElement;
		
		for (ASTElement var : getDescendantsOrSelf( "var", "if", "function", "while" )) {
			prevElement = var.getPrevious();
			if (prevElement != null) {
				if (prevElement.testName( "left-parens", "body", "left-bracket", "identifier" )) {
					prevElement.getParent().insertBefore( createElement( "semicolon" ), var );
				}
			}
		}
	}

	/**
	 * Inserts a semicolon before an identifier or dot that directly follows an end-body sibling.
	 */
	public void injectTerminators1() {
		
		ASTElement   prevElement;
		
		for (ASTElement var : getDescendantsOrSelf( "identifier", "dot" )) {
			prevElement = var.getPrevious();
			if (prevElement != null) {
				if (prevElement.testName( "end-body" )) {
					prevElement.getParent().insertBefore( createElement( "semicolon" ), var );
				}
			}
		}
	}

	
	/**
	 * An eq or plus-equals starts an assignment when the token before it is a dot or identifier,
	 * as in x = 1, or when the token two back is var. Any other case, such as an operator with
	 * nothing before it, is skipped.
	 */
	public void processAssigns() {
		
		ASTElement   prevElement, prevPrevElement;
		
		for (ASTElement elem : getDescendantsOrSelf( "eq", "plus-equals" )) {
			prevElement = elem.getPrevious();
			if (prevElement != null) {
			if (prevElement.testName( "dot", "identifier" )) 
				processAssignment( elem );
			else {
				prevPrevElement = prevElement.getPrevious();
				if (prevPrevElement != null) {
					if (prevPrevElement.testName( "var" ))
						processAssignment( elem );
				}
			}
		
			}
		}
	}
	
	
	/**
	 * The first loop removes the left-parens wrapper from a condition whose single child is that
	 * group, so if (a) leaves a directly under condition. The second loop renames the first body
	 * of each if and else-if to then.
	 */
	public void processConditons() {
		
		for (ASTElement elem : getDescendantsOrSelf( "condition" )) {
			if (elem.getChildren().size() == 1) {
				if (elem.getFirstChild( "left-parens" ) != null)
					elem.getFirstChild( "left-parens" ).removeElementPreserveChildren();
			}
		}

		for (ASTElement elem : getDescendantsOrSelf( "if", "else-if" )) {
			if (elem.getFirstChild( "body" ) != null)
				elem.getFirstChild( "body" ).renameElement( "then" );
		}
	}
	
	
	/**
	 * The first eq-assign inside for(...) is the initializer. Its next sibling is wrapped as the
	 * condition and the sibling after that as the iterator. Without an eq-assign made earlier by
	 * processAssigns, nothing changes.
	 */
	public void processFor() {
		
		ASTElement   block, assign, condition, increment;
		
		for (ASTElement elem : getDescendantsOrSelf( "for" )) {
			block = elem.getFirstChild( "left-parens" );
			if (block != null) {
				assign = block.getFirstChild( "eq-assign" );
				if (assign != null) {
					condition = assign.getNext();
					if (condition != null) {
						condition = condition.wrap( "condition" );
						increment = condition.getNext();
						if (increment != null)
							increment.wrap( "iterator" );
					}
				}
			}
		}	
	}
	
	
	
	/**
	 * A function's identifier text is copied to the function's own text attribute, and the
	 * identifier is unwrapped. Each child of the parens becomes a parameter and the parens are
	 * unwrapped, then the function is renamed transfer-target. For an arrow-function, the
	 * identifier itself becomes the transfer-target and adopts the body that follows it.
	 */
	public void processFunctions() {
		
		ASTElement   identifier, parens;
		
		for (ASTElement elem : getDescendantsOrSelf( "function" )) {
			if (elem.hasChild( "identifier" )) { 
				identifier = elem.getFirstChild( "identifier" );
				elem.setAttribute( "text", identifier.getAttribute( "text" ));
				identifier.removeElementPreserveChildren();
			}
			if (elem.hasChild( "left-parens" )) {
				parens = elem.getFirstChild( "left-parens" );
				parens.wrapEachChild( "parameter" );
				parens.removeElementPreserveChildren();
			}
			elem.renameElement( "transfer-target" );
		}
		
		for (ASTElement elem : getDescendantsOrSelf( "arrow-function" )) {
			identifier = elem.getFirstChild( "identifier" );
			if (identifier != null) {
				identifier.renameElement( "transfer-target" );
				identifier.adoptFollowingSibling( "body" );
			}
		}
	}
	
	
	/**
	 * Rewrites a compound assignment as a plain one. For example, with tag plus-eq-assign and
	 * operation plus, a += b holds lhs(a) and rhs(b). The children of rhs are wrapped in plus, a
	 * deep clone of a is placed first, giving rhs(plus(a, b)), and the element becomes eq-assign,
	 * meaning a = a + b.
	 */
	public void processCompoundAssign( String tag, String opertaion ){
		ASTElement   lhs, rhs, plus;
		
		for( ASTElement elem : getDescendantsOrSelf( tag ) ) {
			rhs = elem.getFirstChild( "rhs" );
			lhs = elem.getFirstChild( "lhs" );
			if( lhs.hasChild() && rhs.hasChild() ) {
				plus = rhs.wrapAllChildren( opertaion );
				 plus.appendAsFirstChild( lhs.getLastChild().clone( true ) );
				elem.renameElement( "eq-assign" );
			}
		}
	}
	
	
	/**
	 * Drops bookkeeping attributes everywhere, then removes text from structural elements whose
	 * tag name already carries their meaning.
	 */
	public void sanatizeAst() {
		
		removeAllAttributes( "id", "token-type", "balanced", "error" );
		
		for (ASTElement elem : getDescendantsOrSelf( "if", "else-if", "else", "then", "eq-assign", "eq-identical", "var", "function", 
				"plus", "minus", "plus-equals", "left-parens", "dot", "item", "body", "and", "or" )) {
			elem.removeAttribute( "text" );
		}
	}
	
	
	/**
	 * A body with item children is an object literal. Each colon inside an item becomes a
	 * property, with its first child renamed name. The items are then unwrapped and the body
	 * becomes property-list.
	 */
	public void processPropertySet(){
		
		for (ASTElement body : getDescendantsOrSelf( "body" )) {
			if (body.hasChild( "item" )) {
				for (ASTElement item : body.getChildren( "item" )) {
					for (ASTElement colon : item.getChildren( "colon" )) {
						colon.renameElement( "property" );
						colon.removeAttribute( "text" );
						if (colon.hasChild())
							colon.getFirstChild().renameElement( "name" );
					}
					item.removeElementPreserveChildren();
				}
				body.renameElement( "property-list" );
				body.removeAttribute( "text" );
			}
		}
	}
	
	public void processPropertiyArrays(){
		
		for (ASTElement body : getDescendantsOrSelf( "left-bracket" )) {
			if (body.hasChild( "item" )) {
				for (ASTElement item : body.getChildren( "item" )) {
					item.removeElementPreserveChildren();
				}
				body.renameElement( "array-list" );
				body.removeAttribute( "text" );
			}
		}
	}
	
	/**
	 * When text starts and ends with del, one delimiter is stripped from each end; for example,
	 * del "'" turns 'abc' into abc. Every matched element is renamed string, whether or not it was
	 * stripped.
	 */
	public void processStrings( String del, String tag ){
		String       text;
		
		for( ASTElement elem : getDescendantsOrSelf( tag ) ) {
			text = elem.getAttribute( "text" );
			if( text.startsWith( del ) && text.endsWith( del ) ) {
				text = StringUtils.substringAfter( text, del );
				text = StringUtils.substringBeforeLast( text, del );
				elem.setAttribute( "text", text );
			}
			elem.renameElement( "string" );
		}
	}
	
	/**
	 * The lhs and rhs elements must be inserted before the adopt calls, because adoption works on
	 * the operator's neighbours. The lhs takes every sibling before it and the rhs every sibling
	 * after. The operator then adopts both, giving eq-assign(lhs, rhs), or plus-eq-assign for +=.
	 */
	public void processAssignment( ASTElement elem ) {
		
		final ASTElement   lhs, rhs;
		
		lhs = elem.createElement( "lhs"  );
		rhs = elem.createElement( "rhs"  );
		elem.getParent().insertBefore(  lhs, elem );
		elem.getParent().insertBefore(  rhs, elem.getNext() );		
		lhs.adoptPreviousSiblings();
		rhs.adoptFollowingSiblings();
		if (elem.testName( "plus-equals" ))
			elem.renameElement( "plus-eq-assign" );
		else
			elem.renameElement( "eq-assign" );

		elem.adoptPreviousSibling();
		elem.adoptFollowingSibling();
		
	}	
	
	
	/**
	 * A let, var or const inside an assignment sets the nearest eq-assign's type attribute to its
	 * own name, such as type="var", and is then removed from the tree.
	 */
	public void annotateAssignmentType() {
		
		ASTElement   assign;
		
		for (ASTElement elem : getDescendantsOrSelf( "let", "var", "const" )) {
			assign = elem.getFirstAncestor( "eq-assign" );
			if (assign != null) {
				assign.addAttribute( "type", elem.getName() );
				elem.detachFromParent();
			}
		}     
	}
	
	
	/**
	 * Lower-casing before the comparison means "use strict" is removed in any letter case; the
	 * quotes are part of the compared text.
	 */
	public void removeDirectives() {
		
		for (ASTElement elem : getDescendantsOrSelf( "double-quoted-string" )) {
			if (elem.getAttribute( "text" ).toLowerCase().equals( "\"use strict\"" ))
				elem.detachFromParent();
		}
	}
	
	
	public void normalizeParameters() {
		
		for (ASTElement item : getDescendantsOrSelf( "parameter" )) {
			item.removeAttribute( "text" );
		}
	}
	
}

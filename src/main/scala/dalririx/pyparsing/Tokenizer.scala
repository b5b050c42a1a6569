/*
 * Splits Python source into a flat token array and a tree of logical lines grouped by indentation.
 * Both are built once by tokenize. Scanner tokens pass through appendToken, which tracks bracket
 * nesting in a TokenStack so that newlines inside brackets do not end a line. Finished lines are
 * nested into blocks by recreateStructure and then checked by checkIndentationIntegrity. Errors go
 * through syntaxError, which throws a PySyntaxError only when throwSyntaxErrors is set and
 * otherwise lets tokenizing go on.
 */
package dalririx.pyparsing

import org.python.core.PySyntaxError

import scala.collection.mutable.ArrayBuffer

class Tokenizer(val source: String,
				val filename: String,
				val throwSyntaxErrors: Boolean = true) {

	/**
	 * Because the tuple is lazy, tokenize runs once, on first use of either field.
	 */
	lazy val (tokenList, tokenStruct): (Array[Token], CodeStructToken) = tokenize

	protected def tokenize: (Array[Token], CodeStructToken) = {

		val tokenList: ArrayBuffer[Token] = ArrayBuffer[Token]()
		val tokenLines: ArrayBuffer[TokenLine] = ArrayBuffer[TokenLine]()

		val currentLine = new TokenStack()
		var currentIndent = 0

		// Unclosed brackets are reported at the innermost opening token, then popped back to depth
		// 1 so the line can still be stored. The indent resets even for empty lines, so blank
		// lines carry no indentation forward.
		def terminateLine(): Unit = {
			if (! currentLine.isEmpty) {

				if (currentLine.depth > 1) {
					syntaxError("Unmatched parenthesis", currentLine.firstOfTos())
					while (currentLine.depth > 1) currentLine.pop()
				}
				tokenLines += new TokenLine(currentIndent, currentLine.toArray())
				currentLine.clear()
			}
			currentIndent = 0
		}

		def appendToken(token: Token): Unit = token match {

			case _: NewlineToken =>
				if (currentLine.depth == 1) {
					tokenList += token
					terminateLine()
				}

			case t: WhitespaceToken =>
				// Only leading whitespace counts and sets the indent, so four spaces give 4.
				// Whitespace between tokens is dropped.
				if (currentLine.isEmpty) {
					currentIndent = t.len
					tokenList += token
				}

			case _: CommentaryToken =>
				// The comment token itself is never stored; ending the line here means the
				// following newline finds an empty line. Inside open brackets the line goes on.
				if (currentLine.depth == 1) terminateLine()

			case _: LeftParensToken =>
				tokenList += token
				currentLine.push()
				currentLine += token

			// The closer joins the nested level before the pop, so "[" with "]" forms "[]". A
			// mismatched pair is reported but still popped. A closer at depth 1 stays in the line
			// after its error.
			case _: RightParensToken =>
				tokenList += token
				currentLine += token
				if (currentLine.depth > 1) {
					val t = currentLine.firstOfTos().toString + token.toString
					if (! Set("()", "[]", "{}").contains(t))
						syntaxError("Unmatched parenthesis", token)
					currentLine.pop()
				}
				else syntaxError("Unmatched parenthesis", token)

			case _ =>
				tokenList += token
				currentLine += token
		}

		val scanner = new Scanner(source) {
			override def syntaxError(msg: String, tkn: (Int, String)): Unit =
				Tokenizer.this.syntaxError(msg, tkn)
		}

		// Line continuations are skipped entirely
		for ((pos, txt) <- scanner
			 if txt != null && txt != "\\\n")
			appendToken(Token(pos, txt))

		// Stores a final line that has no trailing newline.
		terminateLine()

		val tokenStruct = recreateStructure(tokenLines.toArray)
		if (throwSyntaxErrors) checkIndentationIntegrity(tokenStruct)

		(tokenList.toArray, tokenStruct)

	}

	/**
	 * Debug dump that prints lines as they are and wraps blocks in BEGIN/END, indented by the
	 * block's indentation.
	 */
	private def printStruct(tokenStruct: CodeStructToken): Unit = tokenStruct match {
		case line: TokenLine =>
			println(line)
		case block: TokenBlock =>
			val ind = " " * block.indentation
			println(ind + "BEGIN")
			block.lines.foreach(printStruct)
			println(ind + "END")
		case _ =>
			println("???")

	}

	/**
	 * With indents 0,4,4,0 the result is [head, block, line]: the first line becomes a TokenHead
	 * holding a block of the two indented lines, the same block follows it, then the last line.
	 */
	protected def recreateStructure(lines: Array[TokenLine]): CodeStructToken = {

		def createTokenHead(head: CodeStructToken, body: CodeStructToken): CodeStructToken = head match {
			case line: TokenLine =>
				new TokenHead(line, body)
			case _ =>
				head

		}

		// A single line is returned unwrapped, and no lines give an empty block.
		if (lines.length > 1) {

			val result: ArrayBuffer[CodeStructToken] = ArrayBuffer[CodeStructToken]()
			var i = 0
			// Lines indented less than the first line are treated as level lines.
			val baseIndentation = lines.head.indentation

			for (line <- lines) {
				if (line.indentation < baseIndentation) {}
			}

			// Runs of deeper-indented lines become nested blocks attached to the preceding line
			while (i < lines.length) {
				if (lines(i).indentation > baseIndentation) {
					val start = i
					while (i < lines.length && lines(i).indentation > baseIndentation) {
						i = i + 1
					}
					val block = recreateStructure(lines.slice(start, i))
					// result is not empty here, because lines(0) has the base indentation and is
					// added first.
					result(result.length - 1) = createTokenHead(result.last, block)
					result += block
				}
				else {
					result += lines(i)
					i = i + 1
				}
			}
			new TokenBlock(result.toArray)
		}
		else if (lines.nonEmpty) lines.head
		else new TokenBlock(Array[CodeStructToken]())

	}

	/**
	 * A line that starts with a compound keyword and ends with a colon must be followed by a
	 * deeper element, which is checked recursively if it is a block. If the header is the last
	 * element, the error points just past its colon. Any other non-line element is an unexpected
	 * indentation.
	 */
	protected def checkIndentationIntegrity(struct: CodeStructToken): Unit = struct match {
		case block: TokenBlock if struct.count > 1 =>
			var i = 0
			val baseIndentation = struct.indentation
			val lines = block.lines
			while (i < lines.length) {
				if (! lines(i).isInstanceOf[TokenLine]) {
					syntaxError("Unexpected indentation", lines(i).first)
					i += 1
				}
				else {
					val line = lines(i).asInstanceOf[TokenLine]
					if (line.first.isInstanceOf[CompoundKeywordToken] &&
							line.last.isInstanceOf[ColonToken]) {
						i += 1
						if (i < lines.length && lines(i).indentation > baseIndentation) {
							if (lines(i).isInstanceOf[TokenBlock]) {
								checkIndentationIntegrity(lines(i))
							}
						}
						else if (i < lines.length) syntaxError("Missing indentation", lines(i).first)
						else syntaxErrorAtEnd("Missing indentation", line.last)
					}
					else if (line.indentation > baseIndentation)
						syntaxError("Unexpected indentation", line.first)
					i += 1
				}
			}

		case _ =>

	}

	/**
	 * Gives a 1-based line and a 0-based column. For "ab\ncd" at pos 4, "ab\nc" holds one newline,
	 * so the line is 2, and the newline at 2 gives column 4-2-1 = 1.
	 */
	protected def getPosition(pos: Int) : (Int, Int) = {
		val txt = source.take(pos)
		val line = txt.count(_ == '\n') + 1
		val offs = if (line > 1) txt.length - txt.lastIndexOf("\n") - 1 else txt.length
		(line, offs)
	}

	/**
	 * For "ab\ncd\nef" at pos 4, the newlines at 2 and 5 give "cd". Any exception gives "", so
	 * syntaxError falls back to the token text.
	 */
	protected def getLineText(pos: Int): String = {
		try {
			val startIndex = source.lastIndexOf("\n", pos)
			val stopIndex = source.indexOf("\n", pos+1)
			if (startIndex < stopIndex) source.slice(startIndex+1, stopIndex)
			else if (startIndex >= 0) source.drop(startIndex+1)
			else if (stopIndex > 0) source.take(stopIndex)
			else source
		}
		catch {
			case _: Throwable => ""
		}
	}

	def syntaxError(msg: String, tkn: (Int, String)): Null = {
		if (throwSyntaxErrors) {
			val (line, offset) = getPosition(tkn._1)
			val lineText = getLineText(tkn._1)
			throw new PySyntaxError(msg, line, offset,
				                    if (lineText == "") tkn._2 else lineText,
				                    filename)
		}
		// Returning null lets the Scanner and appendToken keep going when errors are not thrown.
		null
	}

	def syntaxError(msg: String, tkn: Token): Unit =
		syntaxError(msg, (tkn.pos, tkn.toString))

	/**
	 * Empty text makes the error show the surrounding line, placed just past the token.
	 */
	def syntaxErrorAtEnd(msg: String, tkn: Token): Unit = tkn match {
		case terminal: TerminalToken =>
			syntaxError(msg, (tkn.pos + terminal.text.length, ""))
		case _ =>
			syntaxError(msg, (tkn.pos + tkn.toString.length, ""))
	}

}

/*
 * Builds Template1Config and Template2Config objects by walking an XML resource through
 * XmlPullParser events until END_DOCUMENT. Both methods follow one pattern: a start tag with a
 * known leaf name reads its text into the config or into a single Logo. The push, imgs and (for
 * template 2) characters sections instead open nested loops that run until an event carrying the
 * section's own name, normally its end tag. Those loops build PushData, Img, Character and Frame
 * objects and hand them to the config. Exceptions are not caught, so the first number or color
 * that fails to parse aborts the whole call.
 */
package vtm.co.jp.lwp.util;

import android.content.res.XmlResourceParser;
import android.graphics.Color;

import org.xmlpull.v1.XmlPullParser;

import vtm.co.jp.lwp.data.Frame;
import vtm.co.jp.lwp.data.Img;
import vtm.co.jp.lwp.data.Logo;
import vtm.co.jp.lwp.data.PushData;
import vtm.co.jp.lwp.data.Template1Config;
import vtm.co.jp.lwp.data.Template2Config;

public class XmlSaxParser {

	/**
	 * Unknown tags are ignored. Known leaf tags found at any depth outside a nested section reach
	 * the same handlers, so a top-level name such as width is taken wherever it appears.
	 */
	public Template1Config getTemplate1Config(XmlResourceParser xpp, int addHeightForLogo) throws Exception {
		final Template1Config config = new Template1Config();
		final Logo logo = new Logo();
		int eventType = xpp.getEventType();
		String currentTag = null, strSave;
		// The event this call reaches is never inspected: the first pass tests the event type read
		// before it, and the next pull happens at the bottom of the loop.
		xpp.next();
		// Nested sections advance this same parser, so on return here it sits on the section's
		// closing event, which the bottom pull then leaves.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("template".equals(currentTag)) {
					// Leaf pattern: next moves to the text, getText reads it, and a second next
					// moves onto the end tag so the bottom pull steps past it. For an empty
					// element the first next already lands on the end tag, getText returns null
					// there, and the second next is skipped.
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						// Integer.parseInt throws NumberFormatException on non-numeric text, and
						// that exception propagates out of the method.
						config.setTemplateId(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("name".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setName(strSave);
						xpp.next();
					}
				} else if ("icon".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setIcon(strSave);
						xpp.next();
					}
				} else if ("width".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setWidth(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("height".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setHeight(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("auto".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						// auto and the top-level speed exist only for template 1;
						// getTemplate2Config ignores these tags.
						config.setAuto(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("speed".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setSpeed(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("background".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						// Passed on as the raw string, unparsed.
						config.setBackgrounds(strSave);
						xpp.next();
					}
				} else if ("logoX".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setX(Float.parseFloat(strSave));
						xpp.next();
					}
				} else if ("logoY".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						// Offsets the logo vertically by addHeightForLogo; logoX is kept as
						// written.
						logo.setY(Float.parseFloat(strSave) + addHeightForLogo);
						xpp.next();
					}
				} else if ("logoUrl".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setUrl(strSave);
						xpp.next();
					}
				} else if ("logoImg".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setImgId(strSave);
						xpp.next();
					}
				} else if ("push".equals(currentTag)) {
					// Steps into the section; the loop ends at the first event named push, which
					// is its end tag unless another push element is nested inside.
					eventType = xpp.next();
					currentTag = xpp.getName();
					final PushData push = new PushData();
					// Defaults used when push_txt, width or height are absent: empty text and a
					// 0x0 size passed to initRec.
					String txt = "";
					int width = 0, height = 0;

					while (!"push".equals(currentTag)) {
						if (eventType == XmlPullParser.START_TAG) {
							if ("bg_color".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									// Color.parseColor accepts #RRGGBB, #AARRGGBB or a known color
									// name and throws IllegalArgumentException otherwise.
									push.setBgColor(Color.parseColor(strSave));
									xpp.next();
								}
							} else if ("x".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setLeft(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("y".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									// For example, y 100 with addHeightForLogo 40 gives a top of
									// 140.
									push.setTop(Integer.parseInt(strSave) + addHeightForLogo);
									xpp.next();
								}
							} else if ("height".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									// Inside push, width and height are kept locally rather than
									// set on the config, and they are applied together through
									// initRec after the section closes.
									height = Integer.parseInt(strSave);
									xpp.next();
								}
							} else if ("width".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									width = Integer.parseInt(strSave);
									xpp.next();
								}
							} else if ("txt_color".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setTxtColor(Color.parseColor(strSave));
									xpp.next();
								}
							} else if ("speed".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setSpeed(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("font_size".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setTxtSize(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("push_txt".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									txt = strSave;
									xpp.next();
								}
							}
						}
						eventType = xpp.next();
						// getName is null for text events, so whitespace between tags never
						// matches a section name and the loop keeps going.
						currentTag = xpp.getName();
					}
					// Text and size are applied only after the whole section is read, so their
					// order inside push does not matter.
					push.setTxt(txt);
					push.initRec(width, height);
					config.setPush(push);
				} else if ("imgs".equals(currentTag)) {
					// Each img child becomes a new Img passed to config.setImgs in document order;
					// other children of imgs are skipped.
					eventType = xpp.next();
					currentTag = xpp.getName();
					while (!"imgs".equals(currentTag)) {
						if (eventType == XmlPullParser.START_TAG && "img".equals(currentTag)) {
							eventType = xpp.next();
							currentTag = xpp.getName();
							final Img img = new Img();
							while (!"img".equals(currentTag)) {
								if (eventType == XmlPullParser.START_TAG) {
									if ("item".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setItems(strSave);
											xpp.next();
										}
									} else if ("id".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setId(strSave);
											xpp.next();
										}
									} else if ("delay".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											// delay is a float for images but an integer for
											// characters in getTemplate2Config, so 0.5 parses here
											// and would throw there.
											img.setDelay(Float.parseFloat(strSave));
											xpp.next();
										}
									} else if ("loop".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setLoop(Integer.parseInt(strSave));
											xpp.next();
										}
									}
								}
								eventType = xpp.next();
								currentTag = xpp.getName();
							}
							// Fields absent from the XML keep whatever a new Img holds.
							config.setImgs(img);
						}
						eventType = xpp.next();
						currentTag = xpp.getName();
					}
				}
			}
			eventType = xpp.next();
			currentTag = xpp.getName();
		}
		// The Logo is attached even if no logo tag was seen, with its fields as a new Logo holds
		// them.
		config.setLogo(logo);
		return config;
	}

	/**
	 * Same walk as getTemplate1Config, with three differences: background goes to setBg, there are
	 * no top-level auto or speed tags, and a characters section builds Character objects with
	 * their frames. Characters are sorted with sortCharacters once the document has been read,
	 * before the Logo is attached.
	 */
	public Template2Config getTemplate2Config(XmlResourceParser xpp, int addHeightForLogo) throws Exception {
		final Template2Config config = new Template2Config();
		final Logo logo = new Logo();
		int eventType = xpp.getEventType();
		String currentTag = null, strSave;
		xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG) {
				if ("template".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setTemplateId(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("name".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setName(strSave);
						xpp.next();
					}
				} else if ("icon".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setIcon(strSave);
						xpp.next();
					}
				} else if ("width".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setWidth(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("height".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setHeight(Integer.parseInt(strSave));
						xpp.next();
					}
				} else if ("background".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						config.setBg(strSave);
						xpp.next();
					}
				} else if ("logoX".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setX(Float.parseFloat(strSave));
						xpp.next();
					}
				} else if ("logoY".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setY(Float.parseFloat(strSave) + addHeightForLogo);
						xpp.next();
					}
				} else if ("logoUrl".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setUrl(strSave);
						xpp.next();
					}
				} else if ("logoImg".equals(currentTag)) {
					xpp.next();
					strSave = xpp.getText();
					if (strSave != null) {
						logo.setImgId(strSave);
						xpp.next();
					}
				} else if ("push".equals(currentTag)) {
					// Same push handling as in getTemplate1Config, including the y offset and the
					// deferred initRec.
					eventType = xpp.next();
					currentTag = xpp.getName();
					final PushData push = new PushData();
					String txt = "";
					int width = 0, height = 0;

					while (!"push".equals(currentTag)) {
						if (eventType == XmlPullParser.START_TAG) {
							if ("bg_color".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setBgColor(Color.parseColor(strSave));
									xpp.next();
								}
							} else if ("x".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setLeft(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("y".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setTop(Integer.parseInt(strSave) + addHeightForLogo);
									xpp.next();
								}
							} else if ("height".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									height = Integer.parseInt(strSave);
									xpp.next();
								}
							} else if ("width".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									width = Integer.parseInt(strSave);
									xpp.next();
								}
							} else if ("txt_color".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setTxtColor(Color.parseColor(strSave));
									xpp.next();
								}
							} else if ("speed".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setSpeed(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("font_size".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									push.setTxtSize(Integer.parseInt(strSave));
									xpp.next();
								}
							} else if ("push_txt".equals(currentTag)) {
								xpp.next();
								strSave = xpp.getText();
								if (strSave != null) {
									txt = strSave;
									xpp.next();
								}
							}
						}
						eventType = xpp.next();
						currentTag = xpp.getName();
					}
					push.setTxt(txt);
					push.initRec(width, height);
					config.setPush(push);
				} else if ("characters".equals(currentTag)) {
					eventType = xpp.next();
					currentTag = xpp.getName();
					while (!"characters".equals(currentTag)) {
						if (eventType == XmlPullParser.START_TAG && "character".equals(currentTag)) {
							eventType = xpp.next();
							currentTag = xpp.getName();
							// Fully qualified to keep it apart from java.lang.Character, which
							// every Java file imports implicitly.
							final vtm.co.jp.lwp.data.Character ch = new vtm.co.jp.lwp.data.Character();
							// Reads character fields until the character end tag; a nested frames
							// section is consumed whole before this loop resumes.
							while (!"character".equals(currentTag)) {
								if (eventType == XmlPullParser.START_TAG) {
									if ("vx".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setVx(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("vy".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setVy(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("x".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setX(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("y".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											// Only y gets addHeightForLogo; x, vx and vy are kept
											// as written.
											ch.setY(Integer.parseInt(strSave) + addHeightForLogo);
											xpp.next();
										}
									} else if ("zindex".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setZindex(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("width".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setWidth(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("height".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											ch.setHeight(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("delay".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											// Integer delay: text such as 0.5 throws
											// NumberFormatException here.
											ch.setDelay(Integer.parseInt(strSave));
											xpp.next();
										}
									} else if ("wtap".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											// For this flag and the three below, only the exact
											// text 1 sets it; any other value, such as true or 0,
											// leaves it as a new Character holds it.
											if ("1".equals(strSave)) {
												ch.setWtap(true);
											}
											xpp.next();
										}
									} else if ("firstBack".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											if ("1".equals(strSave)) {
												ch.setFirstBack(true);
											}
											xpp.next();
										}
									} else if ("wrapAround".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											if ("1".equals(strSave)) {
												ch.setWrapAround(true);
											}
											xpp.next();
										}
									} else if ("repeat".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											if ("1".equals(strSave)) {
												ch.setRepeat(true);
											}
											xpp.next();
										}
									} else if ("frames".equals(currentTag)) {
										// Each frame child becomes a Frame added with
										// ch.setFrames; other children of frames are skipped.
										eventType = xpp.next();
										currentTag = xpp.getName();
										while (!"frames".equals(currentTag)) {
											if (eventType == XmlPullParser.START_TAG && "frame".equals(currentTag)) {
												eventType = xpp.next();
												currentTag = xpp.getName();
												final Frame frame = new Frame();
												// Ends at the first event named frame, the frame's
												// end tag, after which the bottom pull of the frames
												// loop moves on.
												while (!"frame".equals(currentTag)) {
													if (eventType == XmlPullParser.START_TAG) {
														if ("orderNum".equals(currentTag)) {
															xpp.next();
															strSave = xpp.getText();
															if (strSave != null) {
																frame.setOrderNum(Integer.parseInt(strSave));
															}
														} else if ("img".equals(currentTag)) {
															xpp.next();
															strSave = xpp.getText();
															if (strSave != null) {
																frame.setImgId(strSave);
															}
														}
														// Unlike the other sections, this step off the text
														// runs after every start tag inside a frame, known
														// or not and with or without text. When text is
														// present it lands on the end tag, which the bottom
														// pull then steps past.
														xpp.next();
													}

													eventType = xpp.next();
													currentTag = xpp.getName();
												}
												ch.setFrames(frame);
											}
											eventType = xpp.next();
											currentTag = xpp.getName();
										}
									}
								}
								eventType = xpp.next();
								currentTag = xpp.getName();
							}

							// Called once every frame of the character has been read; the
							// Character is then handed to the config.
							ch.sortFrames();
							config.setCharacters(ch);
						}
						eventType = xpp.next();
						currentTag = xpp.getName();
					}
				} else if ("imgs".equals(currentTag)) {
					eventType = xpp.next();
					currentTag = xpp.getName();
					// Same img handling as in getTemplate1Config.
					while (!"imgs".equals(currentTag)) {
						if (eventType == XmlPullParser.START_TAG && "img".equals(currentTag)) {
							eventType = xpp.next();
							currentTag = xpp.getName();
							final Img img = new Img();
							while (!"img".equals(currentTag)) {
								if (eventType == XmlPullParser.START_TAG) {
									if ("item".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setItems(strSave);
											xpp.next();
										}
									} else if ("id".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setId(strSave);
											xpp.next();
										}
									} else if ("delay".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setDelay(Float.parseFloat(strSave));
											xpp.next();
										}
									} else if ("loop".equals(currentTag)) {
										xpp.next();
										strSave = xpp.getText();
										if (strSave != null) {
											img.setLoop(Integer.parseInt(strSave));
											xpp.next();
										}
									}
								}
								eventType = xpp.next();
								currentTag = xpp.getName();
							}
							config.setImgs(img);
						}
						eventType = xpp.next();
						currentTag = xpp.getName();
					}
				}
			}
			eventType = xpp.next();
			currentTag = xpp.getName();
		}
		// Runs after every character has been collected, so the sort sees the full set.
		config.sortCharacters();
		config.setLogo(logo);
		return config;
	}
}

document.write("<h1>" + document.title + "</h1>");
document.writeln("at " + document.URL, " in ", document.bgColor);
document.bgColor = "#ff0000";
document.cookie = "visits=1";
document.writeln("cookie " + document.cookie);
alert("Hello " + document.forms[0].elements[0].value);
if( confirm("Order?") )
	document.writeln("confirmed");
document.writeln("name " + prompt("Your name?", "nobody"));
window.status = "working";
document.writeln("status " + window.status);
document.writeln("href " + location.href);
document.writeln("parts " + location.protocol + " " + location.host + " " + location.hostname + " " + location.port + " " + location.pathname + " " + location.search + " " + location.hash);
document.forms[0].elements[0].value = "Joe";
document.writeln("by name " + document.order.who.value + " " + document.forms["order"].elements["who"].value + " " + document.order.who.type + " " + document.forms[0].length);
var sel = document.order.colour;
document.writeln("options " + sel.length + " " + sel.options[1].text + " " + sel.options[sel.selectedIndex].value);
sel.options[sel.length] = new Option("Black", "k");
sel.options[0] = null;
document.writeln("options now " + sel.length + " " + sel.options[0].text + " " + sel.options[2].text);
document.writeln("images " + document.images.length + " " + document.images[0].src + " " + document.images["banner"].width + " " + document.logo.height);
document.writeln("links " + document.links.length + " " + document.links[0].href + " " + document.links["help"].hostname + " " + document.help.search);
location.href = "http://www.example.com/next.html";
"done"

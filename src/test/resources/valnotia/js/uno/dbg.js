function inner(a)
{
	var b = a + 1;
	return b;
}
function main(n)
{
	var x = n * 2;
	var y = inner(x);
	out.print("x ", x, " y ", y);
	return x + y;
}

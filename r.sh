cd target
for a in dependency/*.aar; do
	unzip -qo $a -d ${a%.*}
	unzip -qo ${a%.*}/classes.jar -d classes
done
awk 'FNR == 1 && t { print "}}" > f; t = "" }
/package="/ { match($0, /package="[^"]*/); p = substr($0, RSTART + 9, RLENGTH - 9) }
FILENAME ~ /txt$/ {
	if (!t) { f = FILENAME; sub(/txt$/, "java", f); print "package " p "; public class R {" > f }
	if ($2 != t) { if (t) print "}" > f; t = $2; print "public static class " t " {" > f }
	if (!($3 in i)) i[$3] = ++n
	if ($4 ~ /x/) $4 = 2e9 + i[$3]
	sub($2 " " $3, $3 " =")
	print "public static " $0 ";" > f
}
END { print "}}" > f }' dependency/*/[AR]*
aapt package -f -m -J . -M ../src/main/AndroidManifest.xml -S ../src/main/res -I /usr/share/android-framework-res/framework-res.apk -F r.apk &&
javac -d classes $(find -name R.java)

# Makes the stand-in server's TLS key (target/tls/server.p12, for every host in stubs/hosts) and the trust
# store the JVM is given (target/tls/trust.p12), when missing or older than stubs/hosts. Run from the project root.
set -e
[ -f target/tls/server.p12 ] && [ target/tls/server.p12 -nt stubs/hosts ] && exit 0
mkdir -p target/tls
rm -f target/tls/server.p12 target/tls/trust.p12
san=$(grep -v '^#' stubs/hosts | awk 'NF > 1 { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in-server \
  -ext "SAN=$san" -keystore target/tls/server.p12 -storetype PKCS12 -storepass changeit
keytool -exportcert -rfc -alias server -keystore target/tls/server.p12 -storepass changeit -file target/tls/server.crt
keytool -importcert -noprompt -alias server -file target/tls/server.crt -keystore target/tls/trust.p12 -storetype PKCS12 -storepass changeit
